/*
 * Registers the device with the server through deviceCert.m and applies the reply locally. request
 * clears the launcher badge if configured, wipes the database when the customer id changed, and
 * ensures a device token. It then fetches a push token and posts only from that fetch's callback.
 * On "000" it marks the cert complete, and requiredResultProc saves ids, keys and flags, resends
 * stored read and click events, reconciles the MQTT protocol and may start log upload via
 * setCollectLog; the caller's callback then runs for any result code.
 */
package com.tms.sdk.api.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tms.sdk.ITMSConsts;
import com.tms.sdk.TMS;
import com.tms.sdk.api.APIManager;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.DateUtil;
import com.tms.sdk.common.util.PhoneState;
import com.tms.sdk.common.util.Prefs;
import com.tms.sdk.common.util.StringUtil;
import com.tms.sdk.common.util.TMSUtil;
import com.tms.sdk.db.TMSDB;
import com.tms.sdk.push.FCMRequestToken;
import com.tms.sdk.push.mqtt.MQTTService;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCert implements ITMSConsts {

	private APIManager		apiManager;
	private Context			mContext;
	private TMSDB			mDB;
	private Prefs			prefs;

	/**
	 * 기기 인증 api 생성자
	 * @param con
	 */
	public DeviceCert(Context con) {
		apiManager		= APIManager.getInstance(con);
		mContext = con;
		mDB = apiManager.getTmsDb();
		prefs = apiManager.getPrefs();
	}

	/**
	 * 필요한 작업
	 */
	@SuppressLint("DefaultLocale")
	private boolean requiredResultProc(final JSONObject object) {

		// getString throws when a key is missing, so a reply lacking appUserId, encKey,
		// collectApiLogFlag, collectPrivateLogFlag, notiFlag or mktFlag stops processing at that
		// key and returns false; earlier writes stay.
		try {

			/* ============================================== 인증 성공처리 ============================================ */

			TMSUtil.setAppUserId(mContext, object.getString("appUserId"));

			TMSUtil.setEncKey(mContext, object.getString("encKey"));

			// license and sdkHalt are optional keys; license "E" or "P", or sdkHalt "Y", stops the
			// MQTT service at once.
			if(object.has("license")) {
				TMSUtil.setLicenseFlag(mContext, object.getString("license"));
				if("E".equals(TMSUtil.getLicenseFlag(mContext)) ||
						"P".equals(TMSUtil.getLicenseFlag(mContext))) {
					mContext.stopService(new Intent(mContext, MQTTService.class));
				}
			}

			if(object.has("sdkHalt")) {
				TMSUtil.setSDKLockFlag(mContext, object.getString("sdkHalt"));
				if("Y".equals(TMSUtil.getSDKLockFlag(mContext))) {
					mContext.stopService(new Intent(mContext, MQTTService.class));
				}
			}

			// These flags later decide whether setCollectLog runs and which log kinds CollectLog
			// gathers.
			DataKeyUtil.setDBKey(mContext, "api_log_flag", object.getString("collectApiLogFlag"));

			DataKeyUtil.setDBKey(mContext, "private_log_flag", object.getString("collectPrivateLogFlag"));

			/*************************logined_cust_id*************************/
			if (!StringUtil.isEmpty(TMSUtil.getCustId(mContext))) {
				// Recording a non-empty id lets the next request recognise the same user and skip
				// the database wipe.
				DataKeyUtil.setDBKey(mContext, "logined_cust_id", TMSUtil.getCustId(mContext));
			}
			/*****************************************************************/

			final String pushFlag = object.getString("notiFlag");

			final String mktFlag = object.getString("mktFlag");

			DataKeyUtil.setDBKey(mContext, "noti_flag", pushFlag);

			DataKeyUtil.setDBKey(mContext, "mkt_flag", mktFlag);

			/* ============================================== 수신처리 resend ============================================ */
			final JSONArray readMsgList = TMSUtil.getReadMsgBatchListToPrefs(mContext);

			// The read list may be null; only a non-empty one broadcasts the resend action to
			// ReadMsgResendScheduler.
			if (readMsgList != null && readMsgList.length() > 0) {
				Intent readMsgIntent = new Intent(mContext, ReadMsgResendScheduler.class);
				readMsgIntent.setAction("ACTION_RESEND_START_FROM_DEVICECERT");
				mContext.sendBroadcast(readMsgIntent);
			}

			/* ============================================== 클릭 이벤트 resend ============================================ */
			final JSONArray clickArray = TMSUtil.getReadMsgBatchListToPrefs(mContext, "click_list");

			if (clickArray.length() > 0)
			{
				// The stored click list is emptied only on result "000", so events that failed to
				// send stay stored for the next cert.
				APIManager.APICallback apiCallBack = new APIManager.APICallback() {
					@Override
					public void response(final String resultCode, final JSONObject resultData) {
						// 클릭데이터 삭제
						if ("000".equals(resultCode)) {
							prefs.putString("click_list", "");
						}
					}
				};

				// 클릭 이벤트 전송
				new ClickMsg(mContext).request(clickArray, apiCallBack);
			}
			else {
				CLog.i("clickArray is null");
			}

			/* ============================================== Private 서비스 ============================================ */
			if ("Y".equals(TMSUtil.getMQTTFlag(mContext)))
			{
				// privateFlag is read only when the MQTT flag is "Y"; otherwise private_flag keeps
				// its old value.
				final String privateFlag = object.getString("privateFlag");
				DataKeyUtil.setDBKey(mContext, "private_flag", privateFlag);

				if ("Y".equals(privateFlag))
				{
					final String privateProtocol = object.getString("privateProtocol"); // 프로토콜

					String urlSec = "";

					try
					{
						// A null stored URL throws NullPointerException, caught below so the
						// protocol is simply stored; a malformed URL throws URISyntaxException,
						// which reaches the outer catch and returns false.
						URI curMqttURI = new URI(TMSUtil.getMQTTServerUrl(mContext));

						// "T" gives "tcp" and "S" gives "ssl"; any other letter leaves urlSec
						// empty, which matches no scheme, so the service is stopped.
						if ("T".equals(privateProtocol)) {
							urlSec = privateProtocol.toLowerCase()+"cp";
						} else if ("S".equals(privateProtocol)) {
							urlSec = privateProtocol.toLowerCase()+"sl";
						}

						// The same scheme keeps the running service; a change stores the new
						// protocol and stops the service.
						if(urlSec.equals(curMqttURI.getScheme())) {
							DataKeyUtil.setDBKey(mContext, "private_protocol", privateProtocol);
						}
						else {
							// 프로토콜이 바뀌면 MQTT 서비스를 중지한다.
							DataKeyUtil.setDBKey(mContext, "private_protocol", privateProtocol);
							mContext.stopService(new Intent(mContext, MQTTService.class));
						}
					}
					catch(NullPointerException e) // url 미저장 된 경우는 그냥 저장
					{
						DataKeyUtil.setDBKey(mContext, "private_protocol", privateProtocol);
					}

				}
				else
				{
					try
					{
						mContext.stopService(new Intent(mContext, MQTTService.class));
					} catch (final Exception e) {
					}
				}

			}
			/********************************************************************************************/

			/* ============================================== 로그데이터 전송 ============================================ */
			//로그 데이터 수집 플래그
			if ("N".equals(DataKeyUtil.getDBKey(mContext, "api_log_flag")) && "N".equals(DataKeyUtil.getDBKey(mContext, "private_log_flag")))
			{
				// With both log kinds switched off, the method returns before any log upload.
				return true;
			}
			else {
				setCollectLog();
			}
			/********************************************************************************************/

		} catch (final Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * The "yesterday" key is the upload start date; CollectLog sets it to today after a "000"
	 * reply.
	 */
	private void setCollectLog()
	{
		String yesterday = DataKeyUtil.getDBKey(mContext, "yesterday");
		final String today = DateUtil.getNowDateMo();

		boolean isAfter = false;
		try
		{
			isAfter = DateUtil.isDateAfter(yesterday, today);
		}
		catch (final Exception e) {
		}

		// 저장된 날짜가 오늘 이후라면 로그를 전송하지 않음
		if (isAfter) {
			// A stored date later than today sets oneday_log to "N" and skips the upload; a
			// failing comparison counts as not later.
			DataKeyUtil.setDBKey(mContext, "oneday_log", "N");
		}

		if (!"N".equals(DataKeyUtil.getDBKey(mContext, "oneday_log"))) {

			// 최초 1회 어제 날짜에 오늘 날짜 입력
			if (yesterday.equals("")) {
				// On the first run the key is empty, so today becomes the start date and is
				// stored.
				yesterday = DateUtil.getNowDateMo();
				DataKeyUtil.setDBKey(mContext, "yesterday", yesterday);
			}

			new CollectLog(mContext).request(yesterday, null);
		}
	}

	/**
	 * deviceCert.m api 요청 파라미터 생성
	 *
	 * @return 요청 파라미터, 실패 시 null
	 */
	public JSONObject getParam() {
		try {
			final JSONObject obj = new JSONObject();
			obj.put("appKey", TMSUtil.getApplicationKey(mContext));
			obj.put("uuid", TMSUtil.getUUID(mContext));
			String pushKey = TMSUtil.getGCMToken(mContext);
			obj.put("pushToken", TextUtils.isEmpty(pushKey) ? "noToken" : pushKey);
			obj.put("appVer", PhoneState.getAppVersion(mContext));
			obj.put("custId", TMSUtil.getCustId(mContext));
			obj.put("sdkVer", "3.8.55");
			obj.put("os", "A");
			obj.put("osVer", PhoneState.getOsVersion());
			obj.put("device", PhoneState.getDeviceName());
			obj.put("sessCnt", "1");
			obj.put("naCode", PhoneState.getCountry(mContext));
			obj.put("langCode", PhoneState.getLanguage(mContext));

			return obj;
		} catch (final JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * deviceCert.m api 요청
	 *
	 * @param apiCallback
	 *            api 리스폰스 결과에 따른 차후처리
	 */
	public void request(final APIManager.APICallback apiCallback) {
		// Badge clearing needs both the badge and its auto-clear setting enabled.
		if(TMSUtil.isLauncherBadgeEnabled(mContext) && TMSUtil.isLauncherBadgeAutoClearEnabled(mContext)){
			TMS.getInstance(mContext).clearLauncherBadgeValue(false);
		}

		/*신규 cust_id이면 기존 데이터 삭제*/
		if (!TMSUtil.getCustId(mContext).equals(DataKeyUtil.getDBKey(mContext,"logined_cust_id"))) {
			CLog.i("DeviceCert:new user");
			mDB.deleteAll();
		}
		/**********************************/

		boolean isDeviceTokenCreated = PhoneState.createDeviceToken(mContext);
		CLog.i("Device Cert request get UUID : " +(isDeviceTokenCreated ? "Created" : "Exists"));
		// getParam reads the token through TMSUtil rather than from refreshedToken, and isSuccess
		// is not checked, so the request is sent even when the fetch failed.
		new FCMRequestToken(mContext, TMSUtil.getGCMProjectId(mContext), new FCMRequestToken.Callback() {
			@Override
			public void callback(boolean isSuccess, String refreshedToken) {
				try
				{
					apiManager.call("deviceCert.m", getParam(), new APIManager.APICallback() {
						@Override
						public void response(String resultCode, JSONObject resultData) {
							if ("000".equals(resultCode)) {
								// The complete status is set before processing, so it stays set
								// even if requiredResultProc fails midway; the false result is
								// ignored.
								TMSUtil.setDeviceCertStatus(mContext, "devicecert_complete");
								requiredResultProc(resultData);
							}
							if (apiCallback != null)
								apiCallback.response(resultCode, resultData);
						}
					});
				}catch (Exception e){
					// An exception from the call is only logged, and apiCallback is not invoked.
					CLog.i(e.toString());
				}
			}
		}).execute();
	}

}
