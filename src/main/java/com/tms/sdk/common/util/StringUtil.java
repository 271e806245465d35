/*
 * Static text checks: null-or-empty tests, a loose HTML-tag test and a test for parsable JSON.
 */
package com.tms.sdk.common.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * True when any of the strings is empty.
	 */
	public static boolean isEmptyArr(String[] strs) {
		// A null array throws NullPointerException; an empty array returns false.
		for (String str : strs) {
			if (isEmpty(str)) return true;
		}
		return false;
	}

	public static boolean isHtml(String str) {
		// Needs a '<', then a letter, then a '>': "a <b>x" matches and "1 < 2" does not; (?s) lets
		// the tag sit on any line.
		return str != null && str.matches("(?s).*<\\s*[a-zA-Z][^>]*>.*");
	}

	public static boolean isJSONValid(String str) {
		try {
			new JSONObject(str);
		} catch (JSONException e) {
			try {
				new JSONArray(str);
			} catch (JSONException e1) {
				return false;
			}
		}
		return true;
	}
}
