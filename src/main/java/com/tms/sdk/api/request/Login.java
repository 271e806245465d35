/*
 * Logs a customer in. The id is stored locally, local message data is wiped when the id differs
 * from the last logged-in one, and login.m is called with the id and optional user data. On a
 * "000" reply it stores the logged-in id, the logged-in state and the two flags from the reply,
 * then the caller's callback gets the reply, whatever its code.
 */
package com.tms.sdk.api.request;

import android.content.Context;

import com.tms.sdk.ITMSConsts;
import com.tms.sdk.api.APIManager;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.StringUtil;
import com.tms.sdk.common.util.TMSUtil;
import com.tms.sdk.db.TMSDB;

import org.json.JSONException;
import org.json.JSONObject;

public class Login implements ITMSConsts {

	private APIManager apiManager;
	private Context mContext;
	private TMSDB mDB;

	public Login(Context context) {
		apiManager = APIManager.getInstance(context);
		mContext = context;
		mDB = apiManager.getTmsDb();
	}

	private boolean requiredResultProc(JSONObject data) {

		// Logged-in state is recorded only when TMSUtil returns a non-empty customer id. The two
		// flag keys are stored regardless, and a missing notiFlag also skips mktFlag.
		if (!StringUtil.isEmpty(TMSUtil.getCustId(mContext))) {
			DataKeyUtil.setDBKey(mContext, "logined_cust_id", TMSUtil.getCustId(mContext));
			DataKeyUtil.setDBKey(mContext, "logined_state", "Y");
		}

		try {
			DataKeyUtil.setDBKey(mContext, "noti_flag", data.getString("notiFlag"));
			DataKeyUtil.setDBKey(mContext, "mkt_flag", data.getString("mktFlag"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	public JSONObject getParam(String cust_id, JSONObject userData) {
		try {
			JSONObject param = new JSONObject();
			param.put("custId", cust_id);
			if (userData != null) {
				param.put("userData", userData);
			}
			return param;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void request(String cust_id, final APIManager.APICallback apiCallback) {
		request(cust_id, null, apiCallback);
	}

	public void request(String cust_id, JSONObject userData, final APIManager.APICallback apiCallback) {

		try {

			DataKeyUtil.setDBKey(mContext, "cust_id", cust_id);

			// Comparing with logined_cust_id before the call means a user switch clears all stored
			// messages and resets max_user_msg_id to -1, so the next message fetch starts over. A
			// null cust_id throws here, and the catch below drops the call without invoking the
			// callback.
			if (!cust_id.equals(DataKeyUtil.getDBKey(mContext, "logined_cust_id"))) {
				CLog.i("Login:new user");

				mDB.deleteAll();
				DataKeyUtil.setDBKey(mContext, "max_user_msg_id", "-1");
			}

			apiManager.call("login.m", getParam(cust_id, userData), new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject data) {
					if ("000".equals(code)) requiredResultProc(data);

					if (apiCallback != null) apiCallback.response(code, data);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
