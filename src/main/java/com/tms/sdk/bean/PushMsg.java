/*
 * Reads one push message from the push intent's extras. It uses key names from ITMSConsts, which
 * the class implements so the keys can be used unqualified.
 */
package com.tms.sdk.bean;

import android.os.Bundle;

import com.tms.sdk.ITMSConsts;

/**
 * A push message as the push payload carries it (the extras of the push intent).
 */
public class PushMsg implements ITMSConsts {
	public String msgId;
	public String notiTitle;
	public String notiMsg;
	public String notiImg;
	public String message;
	public String sound;
	public String msgType;
	public String data;
	public String category;
	public String colorize;
	public String contents;
	private String style;
	private int notificationId;

	public PushMsg(Bundle extras) {
		// With no extras, every field stays null and the notification id stays 0.
		if (extras == null) {
			return;
		}
		msgId = extras.getString(KEY_MSG_ID);
		notiTitle = extras.getString(KEY_NOTI_TITLE);
		notiMsg = extras.getString(KEY_NOTI_MSG);
		notiImg = extras.getString(KEY_NOTI_IMG);
		message = extras.getString(KEY_MSG);
		sound = extras.getString(KEY_SOUND);
		msgType = extras.getString(KEY_MSG_TYPE);
		data = extras.getString(KEY_DATA);
		category = extras.getString(KEY_CATEGORY);
		colorize = extras.getString(KEY_COLORIZE);
		contents = extras.getString(KEY_CONTENTS);
		style = extras.getString(KEY_STYLE);
		// getInt gives 0 when the key is missing or holds no int, so 0 also stands for no id.
		notificationId = extras.getInt(KEY_NOTIFICATION_ID);
	}

	public String getStyle() {
		return style;
	}

	public int getNotificationId() {
		return notificationId;
	}

	@Override
	public String toString() {
		// Lists style but not colorize, contents or the notification id.
		return "PushMsg{msgId=" + msgId + ", notiTitle=" + notiTitle + ", notiMsg=" + notiMsg + ", notiImg=" + notiImg
				+ ", message=" + message + ", sound=" + sound + ", msgType=" + msgType + ", data=" + data
				+ ", category=" + category + ", style=" + style + "}";
	}
}
