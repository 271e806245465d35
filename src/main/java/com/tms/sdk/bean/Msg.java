/*
 * Holds one inbox message, built either from a database cursor or from a server JSON item. Both
 * paths fill the same nine text fields.
 */
package com.tms.sdk.bean;

import android.database.Cursor;

import org.json.JSONObject;

/**
 * A message of the inbox (a row of the message table, or an item of the server's msgs list).
 */
public class Msg {
	public String msgId;
	public String userMsgId;
	public String msgGrpCd;
	public String msgType;
	public String msgText;
	public String expireDate;
	public String regDate;
	public String delYn;
	public String readYn;

	/**
	 * The empty constructor leaves every field null for the caller to fill.
	 */
	public Msg() {
	}

	/**
	 * Each column is looked up by name, so a cursor lacking any of them throws
	 * IllegalArgumentException. A SQL NULL value comes back as null.
	 */
	public Msg(Cursor c) {
		msgId = c.getString(c.getColumnIndexOrThrow("msgId"));
		userMsgId = c.getString(c.getColumnIndexOrThrow("userMsgId"));
		msgGrpCd = c.getString(c.getColumnIndexOrThrow("msgGrpCd"));
		msgType = c.getString(c.getColumnIndexOrThrow("msgType"));
		msgText = c.getString(c.getColumnIndexOrThrow("msgText"));
		expireDate = c.getString(c.getColumnIndexOrThrow("expireDate"));
		regDate = c.getString(c.getColumnIndexOrThrow("regDate"));
		delYn = c.getString(c.getColumnIndexOrThrow("delYn"));
		readYn = c.getString(c.getColumnIndexOrThrow("readYn"));
	}

	/**
	 * optString gives an empty string for a missing key, so fields built from JSON are never null,
	 * where the cursor path may give null.
	 */
	public Msg(JSONObject json) {
		msgId = json.optString("msgId");
		userMsgId = json.optString("userMsgId");
		msgGrpCd = json.optString("msgGrpCd");
		msgType = json.optString("msgType");
		msgText = json.optString("msgText");
		expireDate = json.optString("expireDate");
		regDate = json.optString("regDate");
		delYn = json.optString("delYn");
		readYn = json.optString("readYn");
	}
}
