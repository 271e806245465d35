package com.tms.sdk.common.util;

import android.content.Context;

/**
 * The SDK's settings store ("DB keys"), kept apart from the message database so that clearing
 * the messages keeps them; a missing key reads as "".
 */
public class DataKeyUtil {
	private static final String DATA_KEY_FILE_NAME = "tms_data_key";

	public static String getDBKey(Context context, String key) {
		return context.getSharedPreferences(DATA_KEY_FILE_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void setDBKey(Context context, String key, String value) {
		// commit blocks until the value is written, unlike apply.
		context.getSharedPreferences(DATA_KEY_FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
