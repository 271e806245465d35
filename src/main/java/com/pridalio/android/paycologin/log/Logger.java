/*
 * Wraps android.util.Log with a combined tag and a level prefix. error and info each write a
 * dashed separator line before the message. debug runs only when DEBUG is set, and DEBUG takes the
 * test-mode flag when the class loads.
 */
package com.pridalio.android.paycologin.log;

import android.util.Log;

import com.pridalio.android.paycologin.auth.AuthConfigs;

public final class Logger {
	public static boolean DEBUG = AuthConfigs.isTestMode();
	public static String TAG = "PaycoLoginSDK";

	public static void errorWithThrowable(String tag, String message, Throwable tn) {
		Log.e(formatTag(tag), "-------------------");
		Log.e(formatTag(tag), LogLevel.ERROR + ":" + message, tn);
	}

	public static void debug(String tag, String message) {
		if (DEBUG) {
			// The message is built but not written to the log.
			formatTag(tag);
			formatTag(tag);
			new StringBuilder().append(LogLevel.DEBUG).append(":").append(message);
		}
	}

	private static String formatTag(String tag) {
		// For the tag "a" this gives "[PaycoLoginSDK:a]", so changing TAG changes every tag
		// written afterwards.
		return String.format("[%s:%s]", TAG, tag);
	}

	public static void error(String tag, String message) {
		Log.e(formatTag(tag), "-------------------");
		Log.e(formatTag(tag), LogLevel.ERROR + ":" + message);
	}

	public static void info(String tag, String message) {
		Log.i(formatTag(tag), "-------------------");
		Log.i(formatTag(tag), LogLevel.INFO + ":" + message);
	}

	public enum LogLevel {
		DEBUG, INFO, WARNING, ERROR
	}
}
