/*
 * Fetches a string resource in the SDK's chosen service locale. It briefly switches the context's
 * Resources to that locale, reads the string and switches them back.
 */
package com.pridalio.android.paycologin.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.pridalio.android.paycologin.ServiceLocale;

import java.util.Locale;

public class LocaleUtils
	{
		private static final String TAG = "c";

		public static String getLocalizedString(final Context context, final ServiceLocale locale,
						final int localeResId)
			{
				final Resources res = context.getResources();
				// Works on a copy, so the live configuration is changed only through
				// updateConfiguration.
				final Configuration conf = new Configuration(res.getConfiguration());
				final Locale oldLocale = conf.locale;

				// The locale comes from locale.code, e.g. "ko" gives new Locale("ko"). The
				// Resources stay switched until the restore on the next line but one.
				setLocale(context, conf, new Locale(locale.code));
				String localizedStr = res.getString(localeResId);
				setLocale(context, conf, oldLocale);
				return localizedStr;
			}

		@SuppressLint("NewApi")
		private static void setLocale(final Context context, final Configuration conf,
						final Locale newLocale)
			{
				final DisplayMetrics dm = context.getResources().getDisplayMetrics();
				// From Jelly Bean MR1 onward the layout direction follows the locale too; older
				// versions only set the locale field.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
					{
						conf.setLocale(newLocale);
						conf.setLayoutDirection(newLocale);
					}
				else
					{
						conf.locale = newLocale;
					}
				context.getResources().updateConfiguration(conf, dm);
			}
	}
