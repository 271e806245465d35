package com.tms.sdk.bean;

import android.database.Cursor;

/**
 * A message group with its most recent message (a row of the message group table).
 */
public class MsgGrp {
	public String msgGrpCd;
	public String userMsgId;
	public String msgType;
	public String msgText;
	public String regDate;

	/**
	 * The row must have these five columns; a missing one throws IllegalArgumentException.
	 */
	public MsgGrp(Cursor c) {
		msgGrpCd = c.getString(c.getColumnIndexOrThrow("msgGrpCd"));
		userMsgId = c.getString(c.getColumnIndexOrThrow("userMsgId"));
		msgType = c.getString(c.getColumnIndexOrThrow("msgType"));
		msgText = c.getString(c.getColumnIndexOrThrow("msgText"));
		regDate = c.getString(c.getColumnIndexOrThrow("regDate"));
	}
}
