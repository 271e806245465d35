package com.tms.sdk.api.request;

import android.content.Context;

import com.tms.sdk.ITMSConsts;
import com.tms.sdk.api.APIManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 푸시 클릭 이벤트를 서버로 전송한다. <br/>
 * 푸시 메세지 클릭시 푸시서버로 클릭 이벤트를 전송한다.<br/>
 */
public class ClickMsg implements ITMSConsts {

	private APIManager apiManager;

	/**
	 * 클릭 이벤트 보낼 경우 생성자
	 *
	 * @param con
	 */
	public ClickMsg(Context con) {
		apiManager = APIManager.getInstance(con);
	}

	/**
	 * 클릭 이벤트 목록을 "clicks" 파라미터로 감싼다.
	 *
	 * @param array
	 *            클릭 이벤트 목록
	 * @return 요청 파라미터, 실패 시 null
	 */
	public JSONObject getParam(JSONArray array) {
		// Returns null only if building the object fails; a null array is passed through as the
		// value.
		try {
			final JSONObject param = new JSONObject();
			param.put("clicks", array);
			return param;
		} catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 푸시 클릭 이벤트 전송요청
	 *
	 * @param array
	 *            클릭한 이벤트들을 모아서 리스트 형태로 보낸다.
	 *
	 * @param apiCallback
	 *            api 요청 결과에 따른 작업. {@link APIManager.APICallback}
	 */
	public void request(JSONArray array, final APIManager.APICallback apiCallback) {
		try {
			// A null parameter object from getParam is sent as is.
			apiManager.call("clickMsg.m", getParam(array), new APIManager.APICallback() {
				@Override
				public void response(final String resultCode, final JSONObject resultData) {
					// Only the "000" result code counts as success; the caller's callback runs for
					// every result, success or not.
					if ("000".equals(resultCode)) {
						requiredResultProc(resultData);
					}
					if (apiCallback != null)
						apiCallback.response(resultCode, resultData);
				}
			});
		} catch (final Exception e) {
			// Exceptions thrown while issuing the call are only printed, so the caller's callback
			// is not invoked.
			e.printStackTrace();
		}
	}

	/**
	 * 필요한 작업
	 */
	private boolean requiredResultProc(final JSONObject object) {
		// Always succeeds; no response data is used.
		return true;
	}

}
