/*
 * Logs out by clearing the customer id, resetting max_user_msg_id to -1 and emptying the local
 * message store before logout.m is called, so the local data is gone even if the call fails.
 */
package com.tms.sdk.api.request;

import android.content.Context;

import com.tms.sdk.ITMSConsts;
import com.tms.sdk.api.APIManager;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.TMSUtil;
import com.tms.sdk.db.TMSDB;

import org.json.JSONException;
import org.json.JSONObject;

public class Logout implements ITMSConsts {

	private APIManager apiManager;
	private Context mContext;
	private TMSDB mDB;

	public Logout(Context context) {
		apiManager = APIManager.getInstance(context);
		mContext = context;
		mDB = apiManager.getTmsDb();
	}

	/**
	 * Only a "000" reply marks the state as "N" and stores the two flags from the reply.
	 */
	private boolean requiredResultProc(JSONObject data) {
		DataKeyUtil.setDBKey(mContext, "logined_state", "N");
		
		try {
			DataKeyUtil.setDBKey(mContext, "noti_flag", data.getString("notiFlag"));
			DataKeyUtil.setDBKey(mContext, "mkt_flag", data.getString("mktFlag"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	public void request(final APIManager.APICallback apiCallback) {
		try {
			TMSUtil.setCustId(mContext, "");
			DataKeyUtil.setDBKey(mContext, "max_user_msg_id", "-1");
			mDB.deleteAll();

			// The request body is an empty JSON object, and the caller's callback gets every
			// reply.
			apiManager.call("logout.m", new JSONObject(), new APIManager.APICallback() {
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
