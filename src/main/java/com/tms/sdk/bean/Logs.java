package com.tms.sdk.bean;

import android.database.Cursor;

/**
 * An API ("A") or private ("P") log entry (a row of the log table).
 */
public class Logs {
	public String date;
	public String time;
	public String logFlag;
	public String api;
	public String param;
	public String result;
	public String privateLog;

	/**
	 * Leaves every field null.
	 */
	public Logs() {
	}

	/**
	 * Reads the cursor's current row; a missing column makes getColumnIndexOrThrow throw
	 * IllegalArgumentException.
	 */
	public Logs(Cursor c) {
		date = c.getString(c.getColumnIndexOrThrow("date"));
		time = c.getString(c.getColumnIndexOrThrow("time"));
		logFlag = c.getString(c.getColumnIndexOrThrow("logFlag"));
		api = c.getString(c.getColumnIndexOrThrow("api"));
		param = c.getString(c.getColumnIndexOrThrow("param"));
		result = c.getString(c.getColumnIndexOrThrow("result"));
		privateLog = c.getString(c.getColumnIndexOrThrow("privateLog"));
	}
}
