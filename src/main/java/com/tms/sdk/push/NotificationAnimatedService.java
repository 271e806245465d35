/*
 * Goes into the foreground at once with a text-style notification, then reads the image URLs and
 * the frame time from the payload's contents JSON and requests each image through Volley. Bitmaps
 * join frames in the order they arrive, not in URL order. The first bitmap starts a loop that
 * reposts the same notification id with the next frame every frameTime ms. The handler, frames and
 * position are shared between the image callbacks and the loop, which all run on the main thread.
 */
package com.tms.sdk.push;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.tms.sdk.api.QueueManager;
import com.tms.sdk.bean.PushMsg;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.NotificationUtil;
import com.tms.sdk.view.BitmapLruCache;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Foreground service that shows a push as one notification whose picture cycles through the images
 * of the payload's "img" array, each shown for the "ft" frame time (ms). It runs until stopped.
 */
public class NotificationAnimatedService extends Service {
	public final static int NOTIFICATION_ID = 236;
	public static final String EXTRA_KEY_HAS_THUMBNAIL = "EXTRA_KEY_HAS_THUMBNAIL";
	private static final long DEFAULT_FRAME_TIME = 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Bitmap> frames = new ArrayList<>();
	private Bundle payloadBundle;
	private boolean hasThumbnail;
	private long frameTime = DEFAULT_FRAME_TIME;
	private int position;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears pending frame posts so showNextFrame stops rescheduling; stopForeground(true)
		// also removes the notification.
		handler.removeCallbacksAndMessages(null);
		stopForeground(true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Without extras there is no payload to show, so the service ends at once.
		if (intent == null || intent.getExtras() == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		payloadBundle = intent.getExtras();
		hasThumbnail = "Y".equals(intent.getStringExtra(EXTRA_KEY_HAS_THUMBNAIL));
		startForeground(NOTIFICATION_ID, NotificationUtil.getInstance().getNotificationForTextStyle(getApplicationContext(), payloadBundle, true, hasThumbnail).setOnlyAlertOnce(true).build());

		final List<String> urls = new ArrayList<>();
		try {
			JSONObject contents = new JSONObject(new PushMsg(payloadBundle).contents);
			JSONArray img = contents.getJSONArray("img");
			for (int i = 0; i < img.length(); i++) urls.add(img.getString(i));
			// Read after the array: if "img" is missing, the exception skips this line and
			// frameTime keeps its current value.
			frameTime = contents.optLong("ft", DEFAULT_FRAME_TIME);
		} catch (Exception e) {
			CLog.e(e.getMessage());
		}

		ImageLoader imageLoader = new ImageLoader(QueueManager.getInstance().getRequestQueue(), new BitmapLruCache());
		for (String url : urls) {
			imageLoader.get(url, new ImageLoader.ImageListener() {
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					// ImageLoader first calls back at once with a null bitmap when the image is
					// not cached, so only a real bitmap is kept.
					if (response.getBitmap() == null) return;
					frames.add(response.getBitmap());
					// Only the first bitmap starts the loop; later bitmaps join the rotation that
					// is already running.
					if (frames.size() == 1) showNextFrame();
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					CLog.e("image load error " + error.getMessage());
				}
			});
		}
		return START_NOT_STICKY;
	}

	private void showNextFrame() {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// position keeps counting while frames may grow: with 3 frames it shows 0, 1, 2, 0, and a
		// fourth frame that arrives later enters on a later pass.
		Bitmap frame = frames.get(position++ % frames.size());
		// The same id replaces the notification in place, and setOnlyAlertOnce keeps each frame
		// update silent.
		nm.notify(NOTIFICATION_ID, NotificationUtil.getInstance().getNotificationForBigPictureStyle(getApplicationContext(), payloadBundle, frame, hasThumbnail).setOnlyAlertOnce(true).build());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showNextFrame();
			}
		}, frameTime);
	}
}
