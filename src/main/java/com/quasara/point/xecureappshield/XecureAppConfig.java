/*
 * Static settings that checkApp passes to setXASContext. The release values are the default, the
 * dev values are used once dev mode is set, and contextFlag is shared by both.
 */
package com.quasara.point.xecureappshield;

public final class XecureAppConfig
{
	public static boolean contextFlag = false;

	public static String XAS_DOMAIN = "https://appshield.shop.example:6443/";
	public static String appId = "YOUR_APP_ID";
	public static String appVersion = "356";


	public static String devDomain = "http://172.16.10.47:9090/Xecure/";
	public static String devAppId = "YOUR_APP_ID";
	public static String devAppVersion = "1";
}
