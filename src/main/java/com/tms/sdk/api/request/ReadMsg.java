/*
 * Reports message-read receipts to the "readMsg.m" endpoint and keeps failed ones for a later
 * retry. Each request overload turns its input (a Msg, an id, lists of either, or a ready
 * JSONArray) into an array of read entries built by TMSUtil.getReadParam, and wraps that array
 * under "reads". On code "000" it marks each message read in TMSDB and resets the stored resend
 * counter. On any other code it passes the same array to sendReadEventToBatch, which stores it and
 * wakes ReadMsgResendScheduler. requestResend is the scheduler's entry point; on success it also
 * clears the stored batch. The caller's callback runs after this local handling in every case.
 */
package com.tms.sdk.api.request;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tms.sdk.ITMSConsts;
import com.tms.sdk.api.APIManager;
import com.tms.sdk.bean.Msg;
import com.tms.sdk.common.util.Prefs;
import com.tms.sdk.common.util.TMSUtil;
import com.tms.sdk.db.TMSDB;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadMsg implements ITMSConsts {
	private APIManager apiManager = null;
	private Context mContext = null;
	/**
	 * Taken from APIManager; used only to write the PREF_READMSG_RESEND_COUNT key, which
	 * ReadMsgResendScheduler reads by the same name.
	 */
	private Prefs prefs;

	//생성자
	public ReadMsg(Context mContext) {
		apiManager = APIManager.getInstance(mContext);
		this.mContext = mContext;
		this.prefs = apiManager.getPrefs();
	}

	//필수 로직 - Required 업무로직없이 성공시 true 반환
	private boolean requiredResultProc(JSONObject json) {
		return true;
	}

	/**
	 * Does nothing unless TMSUtil reports the scheduler receiver as declared, so apps without it
	 * lose failed receipts. With resend false the array is added to the stored batch list. With
	 * resend true it is not added again, because on that path the array was loaded from that list.
	 * The broadcast then asks the scheduler to arm its retry alarm.
	 */
	private void sendReadEventToBatch(final JSONArray reads, boolean resend) {

		//resend schedule Manager 등록되어 있을때만 실행
		if(TMSUtil.isDeclaredBroadcastReceiver(mContext, ReadMsgResendScheduler.class)){
			if(!resend){
				TMSUtil.addReadMsgBatchListToPrefs(mContext, reads);
			}
			Intent it = new Intent(mContext, ReadMsgResendScheduler.class);
			it.setAction(ReadMsgResendScheduler.ACTION_RESEND_START_FROM_READMSG);
			mContext.sendBroadcast(it);
		}

	}

	/**
	 * from Msg
	 * 
	 * @param msg
	 * @return
	 */
	public JSONArray getJsonArrayFromMsg(Msg msg){
		// A null msg gives an empty array, which is still sent as "reads": [].
		JSONArray jarr = new JSONArray();
		if(msg != null){
			jarr.put(TMSUtil.getReadParam(msg.msgId));
		}
		return jarr;
	}

	/**
	 * from msgId
	 *
	 * @param msgId
	 * @return
	 */
	public JSONArray getJsonArrayFromMsgId(String msgId){
		// A null or empty id gives an empty array rather than an entry with a blank id.
		JSONArray jarr = new JSONArray();
		if(!TextUtils.isEmpty(msgId)){
			jarr.put(TMSUtil.getReadParam(msgId));
		}
		return jarr;
	}

	/**
	 * from msgIdList
	 *
	 * @param msgIdList
	 * @return
	 */
	public JSONArray getJsonArrayFromMsgIdList(List<String> msgIdList){
		// Null and empty ids are skipped, so for ["a", "", null, "b"] the array holds two entries.
		JSONArray jarr = new JSONArray();
		if(msgIdList != null){
			for(int i=0;i<msgIdList.size();i++){
				if(!TextUtils.isEmpty(msgIdList.get(i))){
					jarr.put(TMSUtil.getReadParam(msgIdList.get(i)));
				}
			}
		}
		return jarr;
	}

	/**
	 * from MsgList
	 * 
	 * @param msgList
	 * @return
	 */
	public JSONArray getJsonArrayFromMsgList(List<Msg> msgList){
		// Null elements are skipped; each remaining Msg's msgId is passed on unchecked.
		JSONArray jarr = new JSONArray();
		if(msgList != null){
			for(int i=0;i<msgList.size();i++){
				if(msgList.get(i) != null){
					jarr.put(TMSUtil.getReadParam(msgList.get(i).msgId));
				}
			}
		}
		return jarr;
	}

	/**
	 * from JsonArray
	 * 
	 * @param reads
	 * @return
	 */
	public JSONObject getParamFromJsonArray(JSONArray reads){
		// With null reads the result is {} with no "reads" key; null is returned only when put
		// throws.
		try {
			JSONObject job = new JSONObject();
			if(reads != null){
				job.put("reads", reads);
			}
			return job;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * from Msg
	 * 
	 * @param msg
	 * @param apiCallback
	 */
	public void request(final Msg msg, final APIManager.APICallback apiCallback) {
		try {
			// Kept final so the callback can hand this exact array to the batch on failure.
			final JSONArray jarr = getJsonArrayFromMsg(msg);
			apiManager.call("readMsg.m", getParamFromJsonArray(jarr), new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject json) {
					if ("000".equals(code)) {
						// On success the single message is marked read locally; the stored batch of
						// earlier unsent receipts is kept for the resend scheduler.
						if (msg != null) TMSDB.getInstance(mContext).updateReadMsgWhereMsgId(msg.msgId);
						requiredResultProc(json);
						// A successful send resets the counter, so the scheduler's retry limit
						// starts over after any success.
						prefs.putInt("PREF_READMSG_RESEND_COUNT",0);
					} else {
						sendReadEventToBatch(jarr, false);
					}
					if (apiCallback != null) {
						apiCallback.response(code, json);
					}
					
				}
			});
		} catch (Exception e) {
			// Exceptions raised while building or dispatching the call are only printed.
			e.printStackTrace();
		}
	}

	/**
	 * from msgId
	 *
	 * @param msgId
	 * @param apiCallback
	 */
	public void request(final String msgId, final APIManager.APICallback apiCallback) {
		try {
			final JSONArray jarr = getJsonArrayFromMsgId(msgId);
			apiManager.call("readMsg.m", getParamFromJsonArray(jarr), new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject json) {
					if ("000".equals(code)) {
						TMSDB.getInstance(mContext).updateReadMsgWhereMsgId(msgId);
						requiredResultProc(json);
						prefs.putInt("PREF_READMSG_RESEND_COUNT",0);
					} else {
						sendReadEventToBatch(jarr, false);
					}
					if (apiCallback != null) {
						apiCallback.response(code, json);
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * from MsgList
	 * 
	 * @param msgList
	 * @param apiCallback
	 */
	public void request(final ArrayList<Msg> msgList, final APIManager.APICallback apiCallback) {
		try {
			final JSONArray jarr = getJsonArrayFromMsgList(msgList);
			apiManager.call("readMsg.m", getParamFromJsonArray(jarr), new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject json) {
					if ("000".equals(code)) {
						TMSDB db = TMSDB.getInstance(mContext);
						// Each update has its own try, so one failing message does not stop the
						// rest from being marked read.
						for(int i=0;i<msgList.size();i++){
							try {
								db.updateReadMsgWhereMsgId(msgList.get(i).msgId);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						requiredResultProc(json);
						prefs.putInt("PREF_READMSG_RESEND_COUNT",0);
					} else {
						sendReadEventToBatch(jarr, false);
					}
					if (apiCallback != null) {
						apiCallback.response(code, json);
					}
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * from msgIdList
	 *
	 * @param msgIdList
	 * @param apiCallback
	 */
	public void request(final List<String> msgIdList, final APIManager.APICallback apiCallback) {
		try {
			final JSONArray jarr = getJsonArrayFromMsgIdList(msgIdList);
			apiManager.call("readMsg.m", getParamFromJsonArray(jarr), new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject json) {
					if ("000".equals(code)) {
						TMSDB db = TMSDB.getInstance(mContext);
						for(int i=0;i<msgIdList.size();i++){
							try {
								db.updateReadMsgWhereMsgId(msgIdList.get(i));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						requiredResultProc(json);
						prefs.putInt("PREF_READMSG_RESEND_COUNT",0);
					} else {
						sendReadEventToBatch(jarr, false);
					}
					if (apiCallback != null) {
						apiCallback.response(code, json);
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * from jsonarray
	 * 
	 * @param reads
	 * @param apiCallback
	 */
	public void request(final JSONArray reads, final APIManager.APICallback apiCallback) {
		try {
			apiManager.call("readMsg.m", getParamFromJsonArray(reads), new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject json) {
					if ("000".equals(code)) {
						TMSDB db = TMSDB.getInstance(mContext);
						// Each entry must be an object with a "msgId" string; an entry without one
						// throws inside the per-item try and is skipped.
						for(int i=0;i<reads.length();i++){
							try {
								db.updateReadMsgWhereMsgId(reads.getJSONObject(i).getString("msgId"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						requiredResultProc(json);
						prefs.putInt("PREF_READMSG_RESEND_COUNT",0);
					} else {
						sendReadEventToBatch(reads, false);
					}
					if (apiCallback != null) {
						apiCallback.response(code, json);
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * from resendScheduler
	 *
	 * @param reads
	 * @param apiCallback
	 */
	protected void requestResend(final JSONArray reads, final APIManager.APICallback apiCallback) {
		try {
			apiManager.call("readMsg.m", getParamFromJsonArray(reads), new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject json) {
					if ("000".equals(code)) {
						TMSDB db = TMSDB.getInstance(mContext);
						for(int i=0;i<reads.length();i++){
							try {
								db.updateReadMsgWhereMsgId(reads.getJSONObject(i).getString("msgId"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						requiredResultProc(json);
						// The whole stored list is cleared, because the array just sent was that
						// list as loaded by the scheduler.
						TMSUtil.clearReadMsgBatchList(mContext);
						prefs.putInt("PREF_READMSG_RESEND_COUNT",0);
					} else {
						// On failure the array is not re-added, but the scheduler is woken again,
						// and that call checks the retry limit.
						sendReadEventToBatch(reads, true);
					}
					if (apiCallback != null) {
						apiCallback.response(code, json);
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
