/*
 * Null-safe checks for empty character sequences, used across the helpers.
 */
package com.pridalio.android.paycologin.helper;

public class StringUtils
	{
		private static final String TAG = "j";

		public static boolean isEmpty(final CharSequence str)
			{
				// Null counts as empty, while whitespace-only text does not.
				if (null == str || str.length() == 0)
					{
						return true;
					}
				else
					{
						return false;
					}
			}

		public static boolean isNotEmpty(final CharSequence str)
			{
				return !isEmpty(str);
			}
	}
