/*
 * Opens the SDK preference file in private mode once per instance and offers typed reads and
 * single-key writes. Each write builds its own editor and commits it, so several puts are separate
 * disk writes.
 */
package com.tms.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tms.sdk.ITMSConsts;

/**
 * The SDK's shared preferences (PREF_FILE_NAME); a missing string reads as "", a missing number as 0.
 */
public class Prefs implements ITMSConsts {
	private final SharedPreferences prefs;

	public Prefs(Context context) {
		prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		return prefs.getString(key, "");
	}

	public void putString(String key, String value) {
		// commit() writes before it returns, so a read right after sees the value, but the call
		// blocks its thread on disk.
		prefs.edit().putString(key, value).commit();
	}

	public int getInt(String key) {
		return prefs.getInt(key, 0);
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public long getLong(String key) {
		return prefs.getLong(key, 0);
	}

	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}
}
