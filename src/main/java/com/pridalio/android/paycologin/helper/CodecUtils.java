/*
 * Wraps CryptoUtil encryption and decryption so that callers never see an exception.
 */
package com.pridalio.android.paycologin.helper;

import com.pridalio.android.paycologin.crypto.CryptoUtil;
import com.pridalio.android.paycologin.log.Logger;

public class CodecUtils
	{
		private static final String TAG = "d";

		public static String decode(final String fromString)
			{
				try
					{
						return CryptoUtil.decrypt(fromString);
					}
				catch (final Exception ex)
					{
						Logger.errorWithThrowable(TAG, ex.getMessage(), ex);
					}
				// After logging a failure, the input itself is returned unchanged.
				return fromString;
			}

		public static String encode(final String message)
			{
				try
					{
						return CryptoUtil.encrypt(message);
					}
				catch (final Exception ex)
					{
						Logger.errorWithThrowable(TAG, ex.getMessage(), ex);
					}
				// After logging a failure, the plain message is returned unencrypted.
				return message;
			}
	}
