/*
 * Downloads new messages page by page from newMsg.m and merges them into the local message
 * database, keeping one latest message per message group. The public request overloads seed the
 * paging values, and the six-argument request stores them in instance fields. The reply handler
 * reads those fields to ask for the next page, so one instance carries the state of a single
 * fetch. After each "000" page, expired messages and empty groups are purged, and the caller's
 * callback fires once, when the last page arrives or an error ends the fetch.
 */
package com.tms.sdk.api.request;

import android.content.Context;
import android.text.TextUtils;

import com.tms.sdk.ITMSConsts;
import com.tms.sdk.api.APIManager;
import com.tms.sdk.bean.Msg;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.DateUtil;
import com.tms.sdk.common.util.Prefs;
import com.tms.sdk.common.util.StringUtil;
import com.tms.sdk.common.util.TMSUtil;
import com.tms.sdk.db.TMSDB;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMsg implements ITMSConsts {

	private APIManager apiManager;
	private Context mContext;
	private TMSDB mDB;
    private Prefs prefs;
	private static String TMS_DEFAULT_MSG_PER_PAGE = "20";

	public NewMsg(Context context) {
		apiManager = APIManager.getInstance(context);
		mContext = context;
		mDB = apiManager.getTmsDb();
        prefs = apiManager.getPrefs();
	}

	/**
	 * Set once no further page will be requested; the reply handler reports to the caller only
	 * when it is true.
	 */
	private boolean isComplete;

	private String pType;
	private String pReqUserMsgId;
	private String pMsgGrpCode;
	private String pPageNum;
	private String pPageSize;

	private APIManager.APICallback pApiCallback;
	
	/**
	 * Saves one page of results and, when the page is full, requests the next; returns false on
	 * any parse or database error.
	 */
	private boolean requiredResultProc(JSONObject data) {

		try {
		    
			Map<String, Msg> recentMsgGrpList = new HashMap<String, Msg>();

			// The server's maxUserMsgId is saved before the list is examined, so it is stored even
			// for an empty page.
			DataKeyUtil.setDBKey(mContext, "max_user_msg_id", data.getString("maxUserMsgId"));

			JSONArray jsonMsgs = data.getJSONArray("msgs");

			int msgListSize = jsonMsgs.length();
			CLog.i("msgListSize=" + msgListSize);

			// An empty page ends the fetch without touching any group.
			if (msgListSize <= 0) {
				isComplete = true;
				return true;
			}

			for (int cnt = 0; cnt < msgListSize; cnt++) {

				JSONObject jsonMsg = jsonMsgs.getJSONObject(cnt);

				// The expiry check below divides both values by 1,000,000, dropping their last six
				// digits. For 14-digit timestamps, only the day part is then compared, so a
				// message expiring later today is still kept.
				Msg msg = new Msg(jsonMsg);

				// keep only messages whose expire day is not before today
				if (Long.parseLong(msg.expireDate) / 1000000 >= Long.parseLong(DateUtil.getNowDate()) / 1000000) {

					// An already stored message is updated in place, with the group code of H and
					// L messages forced to -1.
					if (mDB.selectMsgWhereUserMsgId(msg.userMsgId) != null) {

						if ("H".equals(msg.msgType) || "L".equals(msg.msgType)) msg.msgGrpCd = "-1";

						mDB.updateMsg(msg);

					} else {

						msg.delYn = "N";

						if ("H".equals(msg.msgType) || "L".equals(msg.msgType)) {
						
                        // The add script, if set, is appended only to the text of newly inserted H
                        // and L messages.
                        String addScript = TMSUtil.getAddScript(mContext);
                        if (!StringUtil.isEmpty(addScript)) {
                            msg.msgText += addScript;
                        }
							// H/L messages get their own group with a new negative code
							int msgGrpCode = mDB.selectMinMsgCode();

							// New codes run downward from the value selectMinMsgCode returns: a
							// result of 5 is clamped to 0 and gives -1, while -3 gives -4.
							if (msgGrpCode > 0) msgGrpCode = 0;

							msgGrpCode--;

							msg.msgGrpCd = String.valueOf(msgGrpCode);

							mDB.insertMsgGrp(msg);

						}

						mDB.insertMsg(msg);
					}

					// The map keeps one message per group code: the first one seen, replaced only
					// by a later one whose regDate is not earlier and whose userMsgId is strictly
					// larger. For example, a stored id 10 is replaced by id 12 with an equal
					// regDate, but not by id 9.
					boolean updateRecentMsgGroup = false;

					if (!recentMsgGrpList.containsKey(msg.msgGrpCd)) {
						updateRecentMsgGroup = true;
					} else {
						if (recentMsgGrpList.containsKey(msg.msgGrpCd) && Long.parseLong(recentMsgGrpList.get(msg.msgGrpCd).regDate) <= Long.parseLong(msg.regDate)
								&& Long.parseLong(recentMsgGrpList.get(msg.msgGrpCd).userMsgId) < Long.parseLong(msg.userMsgId)) {
							updateRecentMsgGroup = true;
						}
					}

					if (updateRecentMsgGroup) {
						recentMsgGrpList.put(msg.msgGrpCd, msg);
					}

				}
			}

			// Each chosen message updates its group's latest entry if the group exists, otherwise
			// it creates the group.
			Object[] keys = recentMsgGrpList.keySet().toArray();

			for (Object key : keys) {

				Msg msg = recentMsgGrpList.get(key);

				if (mDB.selectMsgGrp((String) key) != null) mDB.updateRecentMsgGrp(msg);
				else mDB.insertMsgGrp(msg);
			}
			try {
				// A full page means more may follow. With pPageSize "20", 20 returned messages
				// request page 2 with the same type, id, group and callback, while 7 messages mark
				// the fetch complete.
				if (msgListSize >= Integer.parseInt(pPageSize)) {
					int nextPageNum = Integer.parseInt(pPageNum) + 1;
					request(pType, pReqUserMsgId, pMsgGrpCode, nextPageNum + "", pPageSize, pApiCallback);
				} else {
					isComplete = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any parse or database error ends the fetch: the caller's callback gets CODE_INNER_ERROR.
		return false;
	}

	private void compareMsgList(JSONObject data) {

        Map<String, Msg> recentMsgGrpList = new HashMap<String, Msg>();

        try {

            String maxUserMsgId = data.optString("maxUserMsgId");
            maxUserMsgId = (TextUtils.isEmpty(maxUserMsgId) ? "-1" : maxUserMsgId);

            DataKeyUtil.setDBKey(mContext, "max_user_msg_id", maxUserMsgId);

            JSONArray jsonMsgs = data.optJSONArray("msgs");

            if (jsonMsgs.length() <= 0) {
                CLog.w("[NewMsg] server response msg list is empty.");
                return;
            }

            SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMddHHmmss");
            String todayDate = SDF.format(Calendar.getInstance().getTime());

            for (int cnt = 0; cnt < jsonMsgs.length(); cnt++) {

                JSONObject jsonMsg = jsonMsgs.optJSONObject(cnt);

                Msg msg = new Msg(jsonMsg);

                Long today = Long.parseLong(todayDate);
                Long expireDate = Long.parseLong(msg.expireDate);

                if ((expireDate - today) < 0) {
                    CLog.w("[NewMsg] msg id: " + msg.userMsgId + " has expired.");
                    continue;
                }

                if (mDB.selectMsgWhereUserMsgId(msg.userMsgId) != null) {
                    mDB.updateMsg(msg);
                } else {
                    msg.delYn = "N";
                    if ("H".equals(msg.msgType) || "L".equals(msg.msgType)) {
                        String addScript = TMSUtil.getAddScript(mContext);
                        if (!StringUtil.isEmpty(addScript)) {
                            msg.msgText += addScript;
                        }
                        // H/L messages get their own group with a new negative code
                        int msgGrpCode = mDB.selectMinMsgCode();
                        if (msgGrpCode > 0) msgGrpCode = 0;
                        msgGrpCode--;
                        msg.msgGrpCd = String.valueOf(msgGrpCode);
                        mDB.insertMsgGrp(msg);
                    }
                    mDB.insertMsg(msg);
                }

                boolean updateRecentMsgGroup = false;

                if (!recentMsgGrpList.containsKey(msg.msgGrpCd)) {
                    updateRecentMsgGroup = true;
                } else {
                    if (recentMsgGrpList.containsKey(msg.msgGrpCd)
                            && Long.parseLong(recentMsgGrpList.get(msg.msgGrpCd).regDate) <= Long.parseLong(msg.regDate)
                            && Long.parseLong(recentMsgGrpList.get(msg.msgGrpCd).userMsgId) < Long.parseLong(msg.userMsgId)) {
                        updateRecentMsgGroup = true;
                    }
                }

                if (updateRecentMsgGroup) {
                    recentMsgGrpList.put(msg.msgGrpCd, msg);
                }
            }

            for (String key : recentMsgGrpList.keySet()) {

                Msg msg = recentMsgGrpList.get(key);

                if (mDB.selectMsgGrp(key) != null) {
                    mDB.updateRecentMsgGrp(msg);
                } else {
                    mDB.insertMsgGrp(msg);
                }
            }

        } catch (Exception e) {
            return;
        }
    }

	/**
	 * Puts type, reqUserMsgId and msgGrpCd at the top level and page and row inside pageInfo;
	 * returns null if building fails.
	 */
	public JSONObject getParam(String pType, String reqUserMsgId, String msgGrpCd, String pageNum, String pageSize) {
		try {
			JSONObject param = new JSONObject();
			param.put("type", pType);
			param.put("reqUserMsgId", reqUserMsgId);
			param.put("msgGrpCd", msgGrpCd);
			
			JSONObject pageInfo = new JSONObject();
			pageInfo.put("page", pageNum);
			pageInfo.put("row", pageSize);
			
			param.put("pageInfo", pageInfo);

			return param;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Each convenience overload reads the last stored user message id. "-1" selects type "P" and
	 * any other value selects "N", and the fetch starts at page 1, with group code "-1" unless one
	 * is passed.
	 */
	public void request(int pageSize, final APIManager.APICallback apiCallback) {
		isComplete = false;
		
		pReqUserMsgId = mDB.selectLastUserMsgId();

		pType = pReqUserMsgId.equals("-1") ? "P" : "N";
		pMsgGrpCode = "-1";
		pPageNum = "1";
		pPageSize = String.valueOf(pageSize);

		pApiCallback = apiCallback;
		
		request(pType, pReqUserMsgId, pMsgGrpCode, pPageNum, pPageSize, apiCallback);
	}

	public void request(final APIManager.APICallback apiCallback) {
		isComplete = false;

		pReqUserMsgId = mDB.selectLastUserMsgId();

		pType = pReqUserMsgId.equals("-1") ? "P" : "N";
		pMsgGrpCode = "-1";
		pPageNum = "1";
		pPageSize = TMS_DEFAULT_MSG_PER_PAGE;

		pApiCallback = apiCallback;

		request(pType, pReqUserMsgId, pMsgGrpCode, pPageNum, pPageSize, apiCallback);

	}
	
	public void request(String msgGrpCd, int pageSize, final APIManager.APICallback apiCallback) {

		isComplete = false;

		pReqUserMsgId = mDB.selectLastUserMsgId();

		pType = pReqUserMsgId.equals("-1") ? "P" : "N";
		pMsgGrpCode = msgGrpCd;
		pPageNum = "1";
		pPageSize = String.valueOf(pageSize);

		pApiCallback = apiCallback;
		
		request(pType, pReqUserMsgId, pMsgGrpCode, pPageNum, pPageSize, apiCallback);
	}

	public void request(String msgGrpCd, final APIManager.APICallback apiCallback) {

		isComplete = false;

		pReqUserMsgId = mDB.selectLastUserMsgId();

		pType = pReqUserMsgId.equals("-1") ? "P" : "N";
		pMsgGrpCode = msgGrpCd;
		pPageNum = "1";
		pPageSize = TMS_DEFAULT_MSG_PER_PAGE;

		pApiCallback = apiCallback;
		
		request(pType, pReqUserMsgId, pMsgGrpCode, pPageNum, pPageSize, apiCallback);

	}

	public void request(String pType, String reqUserMsgId, String msgGrpCd, String pageNum, String pageSize, final APIManager.APICallback apiCallback) {

		// The arguments are copied into the fields so requiredResultProc can repeat this call with
		// the next page number.
		isComplete = false;

		this.pType = pType;
		this.pReqUserMsgId = reqUserMsgId;
		this.pMsgGrpCode = msgGrpCd;
		this.pPageNum = pageNum;
		this.pPageSize = pageSize;

		pApiCallback = apiCallback;

		try {
			apiManager.call("newMsg.m", getParam(pType, reqUserMsgId, msgGrpCd, pageNum, pageSize), new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject data) {
					if ("000".equals(code)) {

                        // The purge of expired messages and empty groups runs after every "000"
                        // page, whether processing succeeded or not. It can run after
                        // requiredResultProc has already sent the next page's request.
                        if (!requiredResultProc(data)) {
                            isComplete = true;
                            code = CODE_INNER_ERROR;
                        }

                        mDB.deleteExpireMsg();
                        mDB.deleteEmptyMsgGrp();
                    }

					else isComplete = true;

					// Intermediate pages produce no callback. The caller hears once, with the code
					// and data of the final page or of the first non-"000" reply.
					if (apiCallback != null) {
						if (isComplete) apiCallback.response(code, data);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
