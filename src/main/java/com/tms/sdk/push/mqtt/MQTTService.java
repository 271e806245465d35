/*
 * On start, this service resolves the MQTT server URI. For start, force-start or boot actions it
 * holds a screen wake lock for 30 seconds when the screen is off. It stops itself when no app user
 * id is stored, and it returns START_NOT_STICKY on every path, so the system does not restart it
 * after it is killed. On destroy it cancels the pending close of the shared MQTT connection.
 */
package com.tms.sdk.push.mqtt;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.tms.sdk.ITMSConsts;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.TMSUtil;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * MQTT Receiver Service
 */
@Deprecated
public class MQTTService extends Service implements ITMSConsts {

	/**
	 * Extra key whose value names the action, read in onStartCommand.
	 */
	public static final String INTENT_ACTION = "intentAction";

	private PowerManager.WakeLock wakeLock;
	private Intent serviceIntent;

	private URI serverUri;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		CLog.i("onCreate()");
		super.onCreate();

		try {
			// A malformed URL leaves serverUri null, and onStartCommand tries again.
			serverUri = new URI(TMSUtil.getMQTTServerUrl(getApplicationContext()));
		} catch (URISyntaxException e) {
			CLog.e(e.getMessage());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Before MQTTBinder.newInstance has run, getInstance returns null; the empty catch
			// absorbs the resulting exception.
			if (MQTTBinder.getInstance().getChild() != null) {
				MQTTBinder.getInstance().getChild().cancelListener();
			}
		}catch (Exception e){}

		CLog.i("onDestroy()");

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		CLog.i("onStartCommand()");

		try {
			if( serverUri == null ){
				serverUri = new URI(TMSUtil.getMQTTServerUrl(getApplicationContext()));
			}

			CLog.i("(MQTT) serverUrl: " + TMSUtil.getMQTTServerUrl(getApplicationContext()));
			String scheme = serverUri.getScheme();
			String host = serverUri.getHost();
			int port = serverUri.getPort();
			
			// A null intent ends the call before any wake lock or user check.
			if (intent == null) {
				return START_NOT_STICKY;
			} else {
				serviceIntent = intent;
			}

			// create wakeLock for the actions [ MQTT.START, MQTT.FORCE_START, android.intent.action.BOOT_COMPLETED ]
			final String receivedAction = intent.getStringExtra(INTENT_ACTION);
			CLog.i("receivedAction : " + receivedAction);
			if ("MQTT.START".equals(receivedAction) || "MQTT.FORCE_START".equals(receivedAction) || "android.intent.action.BOOT_COMPLETED".equals(receivedAction)) {

				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				// The field is replaced below and the pending release only reaches the newest lock.
				if (wakeLock != null && wakeLock.isHeld()) {
					wakeLock.release();
				}
				// dim screen wake lock that also turns the screen on
				wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "myapp:mywakelocktag");

				// The lock is acquired only while the screen is off, and wakeUpHandler is asked to
				// release it 30 seconds later.
				if (!pm.isScreenOn()) {
					wakeLock.acquire();
					wakeUpHandler.sendEmptyMessageDelayed(WAKEUP_HANDLER_ID, WAKEUP_INTERVAL);
				}
			}

			// Without an app user id the service stops itself, passing the intent that started it
			// to stopService.
			if (TextUtils.isEmpty(TMSUtil.getAppUserId(getApplicationContext()))) {
				CLog.w("AppUserId is null, Please DeviceCert first");

				try {
					stopService(serviceIntent);
				} catch (Exception e) {}

				return START_NOT_STICKY;
			}

		} catch (Exception e) {
			CLog.e(e.getMessage());
		}

		return START_NOT_STICKY;
	}

	private final int WAKEUP_HANDLER_ID = 34590;
	/**
	 * 30 seconds: 1 x 30 x 1000 = 30000 ms.
	 */
	private final long WAKEUP_INTERVAL = 1 * 30 * 1000L; // 30 sec

	/**
	 * Bound to the looper of the thread that creates the service. It releases the wake lock when
	 * the delayed message arrives.
	 */
	private Handler wakeUpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == WAKEUP_HANDLER_ID) {
				this.post(new Runnable() {
					@Override
					public void run() {
						if (wakeLock != null && wakeLock.isHeld()) {
							wakeLock.release();
						}
					}
				});

				this.removeMessages(WAKEUP_HANDLER_ID);
			}
		}
	};
}
