/*
 * Provides a static logging switch for the SDK. setDebugMode and setDebugName change shared state
 * that every log call reads.
 */
package com.tms.sdk.common.util;

import android.content.Context;
import android.util.Log;

/**
 * The SDK's log: messages are written under the debug tag while debug mode is on.
 */
public class CLog {
	private static boolean debugMode = false;
	private static String debugName = "TMS";

	/**
	 * The context is not used; only the flag is stored.
	 */
	public static void setDebugMode(Context context, boolean debug) {
		debugMode = debug;
	}

	public static void setDebugName(Context context, String name) {
		debugName = name;
	}

	public static void d(String msg) {
		// String.valueOf turns a null message into the text "null" rather than passing null on.
		if (debugMode) Log.d(debugName, String.valueOf(msg));
	}

	public static void i(String msg) {
		if (debugMode) Log.i(debugName, String.valueOf(msg));
	}

	public static void w(String msg) {
		if (debugMode) Log.w(debugName, String.valueOf(msg));
	}

	public static void e(String msg) {
		if (debugMode) Log.e(debugName, String.valueOf(msg));
	}
}
