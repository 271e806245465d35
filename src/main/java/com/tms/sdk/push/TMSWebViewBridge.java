/*
 * Exposes methods to JavaScript in a rich push page: a link click becomes a JSON item in a click
 * list kept in preferences, the message is reported as read, and the whole pending click list is
 * sent. The list is trimmed only after the server accepts it.
 */
package com.tms.sdk.push;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.tms.sdk.ITMSConsts;
import com.tms.sdk.api.APIManager;
import com.tms.sdk.api.request.ClickMsg;
import com.tms.sdk.api.request.ReadMsg;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.DateUtil;
import com.tms.sdk.common.util.Prefs;
import com.tms.sdk.common.util.TMSUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Javascript bridge for rich push messages.
 * receive click event from javascript.
 */
public class TMSWebViewBridge implements ITMSConsts {

	private final Context mContext;

	public TMSWebViewBridge(Context context) {
		this.mContext = context;
	}

	@JavascriptInterface
	public boolean isReplaceLink() {
		// Returns true unconditionally; nothing the page passes can change it.
		CLog.i("call isReplaceLink");

		return true;
	}

	@JavascriptInterface
	public void addRichClick(String msgId, String linkSeq, final String linkUrl, final String msgPushType) {
		CLog.i("call onRichClick");

		// Each click becomes one item stamped with the current date under workday. A failure while
		// filling it is only printed, so a partial item is still stored.
		final JSONObject clickItem = new JSONObject();
		try {
			clickItem.put("msgId", msgId);
			clickItem.put("linkSeq", linkSeq);
			clickItem.put("linkUrl", linkUrl);
			clickItem.put("msgPushType", msgPushType);
			clickItem.put("workday", DateUtil.getNowDate());
		} catch (Exception e) {
			e.printStackTrace();
		}

		CLog.d(String.format("msgId:%s,linkSeq:%s,linkUrl:%s,pushMsgId:%s", msgId, linkSeq, linkUrl, msgPushType));

		// The click is appended before sending, so the request below carries it along with any
		// clicks left from earlier unaccepted sends.
		TMSUtil.addReadMsgBatchListToPrefs(mContext, "click_list", clickItem);
		CLog.d("clickList:" + TMSUtil.getReadMsgBatchListToPrefs(mContext, "click_list"));

		JSONArray readParam = new JSONArray();
		readParam.put(TMSUtil.getReadParam(msgId));
		// The read report has no callback, so its result is not checked here.
		new ReadMsg(mContext).request(readParam, null);
		// The success callback uses this snapshot's length to separate sent items from items
		// appended while the request was in flight. For example, 3 sent and 5 stored afterwards
		// keeps stored items 3 and 4. This assumes new clicks are only appended.
		final JSONArray sentClicks = TMSUtil.getReadMsgBatchListToPrefs(mContext, "click_list");
		new ClickMsg(mContext).request(sentClicks, new APIManager.APICallback() {
			@Override
			public void response(String resultCode, JSONObject result) {
				// Only result code "000" removes the clicks sent; clicks stored after this request
				// and, on any other result, every pending click stay for the next send.
				if ("000".equals(resultCode)) {
					JSONArray stored = TMSUtil.getReadMsgBatchListToPrefs(mContext, "click_list");
					JSONArray unsent = new JSONArray();
					for (int i = sentClicks.length(); i < stored.length(); i++) {
						unsent.put(stored.opt(i));
					}
					new Prefs(mContext).putString("click_list", unsent.length() > 0 ? unsent.toString() : "");
				}
			}
		});
	}
}
