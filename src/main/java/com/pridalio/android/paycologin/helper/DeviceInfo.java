/*
 * Gathers device and app facts for the login flow: intent resolvability, local IP, user-agent
 * strings, the carrier phone number and the package name. The phone, operator and package lookups
 * get the app context from AuthSession, calling getInstance ahead of getAppContext. Most methods
 * catch exceptions, log them and return a default such as an empty string.
 */
package com.pridalio.android.paycologin.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.pridalio.android.paycologin.auth.AuthConstants;
import com.pridalio.android.paycologin.auth.AuthSession;
import com.pridalio.android.paycologin.log.Logger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class DeviceInfo
	{
		private static final String TAG = "b";

		public static boolean isIntentResolvable(final Context context, final String intent)
			{
				// The loop returns true on the first match, so it only tests whether the query
				// list is non-empty.
				for (final ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(new Intent(intent),
								PackageManager.GET_META_DATA))
					{
						return true;
					}
				return false;
			}

		public static String getIpAddress()
			{

				return findLocalIp();
			}

		private static String findLocalIp()
			{
				try
					{
						for (final NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
							{
								for (final InetAddress inetAddress : Collections.list(networkInterface.getInetAddresses()))
									{
										if (!inetAddress.isLoopbackAddress())
											{
												final String ip = inetAddress.getHostAddress().toUpperCase();
												throw new RuntimeException("Stub!");
											}
									}
							}
					}
				catch (final Exception ex)
					{
						Logger.error(TAG, ex.getMessage());
					}
				return "127.0.0.1";
			}

		private static String getUserAgent()
			{
				String userAgent = "";
				try
					{
						// System.getProperty can return null, and then getUserAgentWithSdk yields
						// "null;PAYCOLOGINSDK" through string concatenation.
						userAgent = System.getProperty("http.agent");
					}
				catch (final Exception e)
					{
						Logger.error(TAG, e.getMessage());
					}
				return userAgent;
			}

		public static String getUserAgentWithSdk()
			{
				return getUserAgent() + ";" + "PAYCOLOGINSDK";
			}

		public static String getCarrierPhoneNumber()
			{
				// Both the operator name and the line number must be non-empty; otherwise an empty
				// string is returned. getPhoneNumber runs twice here.
				if (StringUtils.isNotEmpty(getNetworkOperatorName()) && StringUtils.isNotEmpty(getPhoneNumber()))
					{
						return getPhoneNumber();
					}
				return "";
			}

		private static String getPhoneNumber()
			{
				String number = "";
				try
					{
						AuthSession.getInstance();
						final Context context = AuthSession.getAppContext();
						final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

						number = manager.getLine1Number();
						if (StringUtils.isNotEmpty(number))
							{
								// Keeps the last ten characters, e.g. "+15551234567" (12 chars)
								// becomes "5551234567". For a number shorter than ten characters,
								// substring throws, the catch logs it, and the untrimmed number is
								// returned.
								number = number.substring(number.length() - 10, number.length());
							}
					}
				catch (final Exception ex)
					{
						Logger.errorWithThrowable(TAG, ex.getMessage(), ex);
					}
				return number;
			}

		public static String getAppPackageName()
			{
				String packageName = "";
				try
					{
						AuthSession.getInstance();
						final Context context = AuthSession.getAppContext();
						packageName = context.getPackageName();
					}
				catch (final Exception e)
					{
						Logger.errorWithThrowable(TAG, e.getMessage(), e);
					}
				return packageName;
			}

		public static String buildUserAgent(final WebView view, final String merchantId, final String serviceId)
			{
				final StringBuilder userAgent = new StringBuilder();
				userAgent.append("%1$s");
				userAgent.append(";%2$s");
				userAgent.append("|%3$s");
				userAgent.append("|%4$s");
				userAgent.append("|%5$s");
				userAgent.append("|%6$s");

				// Positional format, e.g. WebView agent "WV", merchant "M1", service "S1" gives
				// "WV;M1|S1|Android|<osVersion>|<deviceModel>".
				return String.format(userAgent.toString(), view.getSettings().getUserAgentString(), merchantId,
								serviceId, "Android", AuthConstants.osVersion, AuthConstants.deviceModel);
			}

		private static String getNetworkOperatorName()
			{
				String networkOperatorName = "";
				try
					{
						AuthSession.getInstance();
						final Context context = AuthSession.getAppContext();
						final TelephonyManager telephonyManager = (TelephonyManager) context
										.getSystemService(Context.TELEPHONY_SERVICE);
						networkOperatorName = telephonyManager.getNetworkOperatorName();
					}
				catch (final Exception ex)
					{
						Logger.errorWithThrowable(TAG, ex.getMessage(), ex);
					}

				return networkOperatorName;
			}
	}
