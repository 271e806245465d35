/*
 * Collects device, app, locale and network facts for the SDK and derives a device identifier from
 * platform ids. Identifier work runs from createDeviceToken or getGlobalDeviceToken through the
 * UUID stored by TMSUtil. A stored value longer than one character is reused. Otherwise
 * generateUUID builds a name-based UUID from ANDROID_ID, or getStringUUID mixes ANDROID_ID with
 * telephony ids, and the result is saved with TMSUtil.setUUID. The other methods are static reads
 * of Build, Configuration, ConnectivityManager and TelephonyManager, and several turn exceptions
 * into empty strings or false. setLanguage is the one method that writes state: it changes the
 * default and application locale.
 */
package com.tms.sdk.common.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;

public class PhoneState {

	private static final boolean IS_NEW_UUID 	= true;
	/**
	 * Request code sent with the READ_PHONE_STATE request in getGlobalDeviceTokenForOld; the
	 * Activity gets this value back in its permission result callback.
	 */
	private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;

	/**
	 * True from API 16 (JELLY_BEAN) onward; the catch makes any failure read as false.
	 */
	@SuppressLint("NewApi")
	public static boolean isNotificationNewStyle() {
		try {
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
				return true;
			}
			else {
				return false;
			}
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	 * True from API 5 (ECLAIR) onward, and false if the check throws.
	 */
	@SuppressLint("NewApi")
	public static boolean isAvailablePush() {
		try {
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR ) {
				return true;
			}
			else {
				return false;
			}
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	 * Device UUID 생성 및 DB에 저장
	 * @param context - Context
	 * @return boolean
	 */
	public static boolean createDeviceToken(Context context){
		// A stored value whose trimmed length is above one counts as existing and is never
		// replaced here, so the method returns false without generating anything.
		String strOldUUID 		  = TMSUtil.getUUID(context);
		boolean isCreatedNewUUID = false;

		if(strOldUUID.trim().length() > 1){
			CLog.i("strOldUUID is exists, strOldUUID : "+strOldUUID);
			isCreatedNewUUID = false;
		} else {
			String strChangeUUID = generateUUID(context);

			// If generation fails, generateUUID returns an empty string, which can equal an empty
			// stored value; then nothing is saved and the result is false.
			if(strOldUUID.equals(strChangeUUID)){
				isCreatedNewUUID = false;
			} else {
				isCreatedNewUUID = true;
				CLog.i("ChangeNewUUID : "+strChangeUUID);
				TMSUtil.setUUID(context, strChangeUUID);
			}
		}

		return isCreatedNewUUID;
	}

	/**
	 * Device UUID 생성
	 * @param context - Context
	 * @return String
	 */
	private static String generateUUID(Context context) {
		// ANDROID_ID is the only input, so the same device and app signing scope give the same
		// UUID on every call.
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		StringBuilder sb_uuid = new StringBuilder();
		UUID uuid = null;

		try {
			switch (androidId) {
				// This one ANDROID_ID value is treated as unusable, so the id falls back to
				// getStringUUID, which reads telephony ids.
				case "9774d56d682e549c":
					CLog.w("Not Support Devices Create androidID");
					return getStringUUID(context);
				default:
					// nameUUIDFromBytes hashes the UTF-8 bytes into a version 3 (MD5-based) UUID,
					// so equal ANDROID_ID strings always map to the same UUID.
					uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
					break;
			}

			if (uuid == null) {
				return "";
			} else {
				// UUID.toString always yields 36 characters, so padnum is 0 here and the loop adds
				// nothing; zeros are added only to shorter strings.
				int padnum = 36 - uuid.toString().length();

				sb_uuid.append(uuid.toString());

				for (int i = 0; i < padnum; i++) {
					sb_uuid.append("0");
				}

				return sb_uuid.toString();
			}
		} catch (UnsupportedEncodingException e) {
			e.getStackTrace();
			return "";
		}
	}

	//사용자 현재 화면 사이즈
	/**
	 * 사용자 현재 화면의 가로, 세로 화면 사이즈
	 * @param activity - Activity
	 * @return int[]
	 */
	@SuppressWarnings("deprecation")
	public static int[] getDeviceSize(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		// Raw pixel size of the default display, read through the deprecated Display getters.
		int[] size = {display.getWidth(), display.getHeight()};
		return size;
	}

	/**
	 * 디바이스의 가로, 세로 화면 사이즈
	 * @param context - Context
	 * @return int[]
	 */
	public static int[] getDeviceSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float density = metrics.density;
		// The string round trip only turns the int pixel count into a float before the division.
		float width = Float.parseFloat(""+metrics.widthPixels);
		float height = Float.parseFloat(""+metrics.heightPixels);
		// Dividing by density gives dp and truncates: 1080x1920 pixels at density 3.0 gives {360,
		// 640}.
		int[] size = {(int)(width/density), (int)(height/density)};
		return size;
	}

	//앱버전
	/**
	 * 앱버전
	 * @param context - Context
	 * @return String
	 */
	public static String getAppVersion(Context context) {
		String v = "unknown";

		try {
			// Reads this app's own package, so NameNotFoundException is unlikely; if it is thrown,
			// "unknown" is kept.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			v = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return v;
	}

	/**
	 * 앱버전
	 * @param context - Context
	 * @return int
	 */
	public static int getAppVersionCode(Context context) {
		// Stays 0 when the package lookup fails.
		int v = 0;

		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			v = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return v;
	}


	//os버전
	/**
	 * OS 버전
	 * @return
	 */
	public static String getOsVersion() {
		try {
			String v = "";
			Build.VERSION build = new Build.VERSION();
			// RELEASE is a static field, read here through an instance.
			v = build.RELEASE;
			return v;
		}
		catch ( Exception e ) {
			e.printStackTrace();
			return "";
		}
	}

	//단말기명
	/**
	 * 단말기명
	 * @return
	 */
	public static String getDeviceName() {
		return Build.MODEL;
	}

	@SuppressLint("HardwareIds")
	private static String getDeviceSerialNumber() {
		String strDevSerialNumber = Build.SERIAL;
		// Build reports the literal "unknown" when no serial is available, and that becomes an
		// empty string.
		if (strDevSerialNumber.equals("unknown")) return "";
		return strDevSerialNumber;
	}

	//단말기 3G 여부
	/**
	 * 단말기 3G 여부
	 * @param context - Context
	 * @return boolean
	 */
	public static boolean get3GState(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// getNetworkInfo returns null when the device has no such network type.
		if( networkInfo != null && networkInfo.isConnectedOrConnecting() ) {
			return true;
		} else {
			return false;
		}
	}

	//단말기 WIFI 여부
	/**
	 * 단말기 WIFI 여부
	 * @param context - Context
	 * @return boolean
	 */
	public static boolean getWifiState(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if( networkInfo.isConnectedOrConnecting() ) {
			return true;
		} else {
			return false;
		}
	}

	//단말기 태블릿 여부
	/**
	 * 단말기 태블릿 여부
	 * @param context - Context
	 * @return boolean
	 */
	public static boolean getTabletFlag(Context context) {
		// The masked screenLayout holds the size class; both large and xlarge count as tablet,
		// while small and normal do not.
		boolean gbXLarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean gbLarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);

		if(gbXLarge || gbLarge) {
			return true;
		} else {
			return false;
		}
	}

	//단말기 국가
	/**
	 * 단말기 국가
	 * @param context - Context
	 * @return String
	 */
	public static String getCountry(Context context){
		String strCountry = "";
		try {
			Locale locale;
			// From API 24 the locale comes from the LocaleList; older releases use the single
			// Configuration.locale field.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				locale = getSystemLocale(context);
			} else {
				locale = getSystemLocaleLegacy(context);
			}
			// If the locale lookup throws, the catch keeps the result at "".
			strCountry = locale.getCountry();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strCountry;
	}

	//단말기 언어
	/**
	 * 단말기 언어
	 * @param context - Context
	 * @return String
	 */
	public static String getLanguage(Context context){
		String strLanguage = "";
		try {
			Locale locale;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				locale = getSystemLocale(context);
			} else {
				locale = getSystemLocaleLegacy(context);
			}
			strLanguage = locale.getLanguage();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strLanguage;
	}

	//단말기 번호
	/**
	 * 단말기 번호
	 * @param context - Context
	 * @return String
	 */
	public static String getPhoneNumber(Context context) {
		String strPhoneNumber = "";
		try {
			TelephonyManager service = (TelephonyManager)context.getSystemService(Service.TELEPHONY_SERVICE);
			// The Korean country code becomes a leading 0 and hyphens are removed, so
			// "+82-10-0000-0000" becomes "01000000000"; a null number throws inside replace and
			// the catch turns it into "".
			strPhoneNumber = service.getLine1Number().replace("+82", "0");
			strPhoneNumber = strPhoneNumber.replace("-", "");//한국만 적용할 경우
		}
		catch ( Exception e ) {
			e.printStackTrace();
			strPhoneNumber = "";
		}
		return strPhoneNumber;
	}

	//단말기 고유 코드
	/**
	 * 단말기 고유 코드
	 * @param context - Context
	 * @return Stirng
	 */
	public static String getDeviceId(Context context) {
		String strUid = "";
		try {
			TelephonyManager service = (TelephonyManager)context.getSystemService(Service.TELEPHONY_SERVICE);
			// A SecurityException from a missing permission ends in the catch, which returns "".
			strUid = service.getDeviceId();
		}
		catch ( Exception e ) {
			e.printStackTrace();
			strUid = "";
		}
		return strUid;
	}

	// deviceid - imei + a(android_id) + s(시리얼)
	public static String getGlobalDeviceTokenForOld(Context context) {
		try {
			// Above API 22 the permission is granted at runtime, so the check runs first; older
			// releases grant it at install time.
			if (Build.VERSION.SDK_INT > 22) {
				if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
					CLog.e("PERMISSION_GRANTED");
					return getStringUUID(context);
				} else {
					CLog.e("PERMISSION_DENIED");
					// The cast needs an Activity context, and a ClassCastException falls to the
					// catch. The request is asynchronous, so this call returns "" and only a later
					// call after the grant can produce the id.
					ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSIONS_REQUEST_READ_PHONE_STATE);
					return "";
				}
			} else {
				return getStringUUID(context);
			}
		}
		catch ( Exception e ) {
			e.printStackTrace();
			return "";
		}
	}

	private static String getStringUUID(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// Concatenating with "" turns a null id into the text "null", so hashCode never sees null.
		@SuppressLint("MissingPermission") String tmDevice = "" + tm.getDeviceId();
		@SuppressLint("MissingPermission") String tmSerial = "" + tm.getSimSerialNumber();
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		// The high 64 bits hold ANDROID_ID's hash; the low 64 bits hold the device-id hash shifted
		// into the upper half, ORed with the SIM-serial hash.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String deviceId = deviceUuid.toString();

		StringBuilder sb_uuid = new StringBuilder();

		// As in generateUUID, a UUID string is already 36 characters long, so no zeros are added.
		int padnum = 36 - deviceId.length();

		sb_uuid.append(deviceId);

		for (int i = 0; i < padnum; i++) {
			sb_uuid.append("0");
		}

		return sb_uuid.toString();
	}


	/**
	 * deviceid - android_id + serial
	 * @param context
	 * @return
	 */
	private static String getUUIDFromDeviceSerial(Context context) {
		String strUUID = null;
		// From API 26 the id needs READ_PHONE_STATE; without it the method returns null instead of
		// a string.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				CLog.i("PERMISSION_GRANTED");
				strUUID = getStringUUID(context);
			} else {
				CLog.i("PERMISSION_DENIED");
				CLog.e("Not Support Devices Create UUID");
				return null;
			}
		} else {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// Below API 26 the id is built without telephony: ANDROID_ID hash, serial hash and
			// model hash.
			long androidIdHash = (long) androidId.hashCode();

			String device = "" + getDeviceName();
			long deviceHash = (long) device.hashCode();

			String serial = "" + getDeviceSerialNumber();

			long serialHash = (long) serial.hashCode();

			// Because deviceHash is sign-extended, a negative model hash overwrites the serial hash
			// bits in the upper half when ORed in.
			UUID deviceUuid = new UUID(androidIdHash, (serialHash << 32) | deviceHash);
			strUUID = deviceUuid.toString();
		}

		return strUUID;

	}

	@TargetApi(Build.VERSION_CODES.N)
	private static Locale getSystemLocale(Context context){
		// Picks the first user-preferred locale that the app's assets support.
		return context.getResources().getConfiguration().getLocales().getFirstMatch(
				context.getResources().getAssets().getLocales());

	}

	private static Locale getSystemLocaleLegacy(Context context){
		return context.getResources().getConfiguration().locale;
	}

	//유저 LocalIp
	/**
	 * 유저 LocalIp
	 * @return
	 * @throws java.net.SocketException
	 */
	public static String getLocalIpAddress() throws SocketException {
		// Returns the first non-loopback address in enumeration order, which may be IPv4 or IPv6.
		// It returns null when no such address exists and passes SocketException on to the caller.
		for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
			NetworkInterface intf = en.nextElement();
			for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
				InetAddress inetAddress = enumIpAddr.nextElement();
				if (!inetAddress.isLoopbackAddress()) {
					return inetAddress.getHostAddress().toString();
				}
			}
		}
		return null;
	}


	// 안드로이드 디바이스토큰을 구한다.

	/**
	 * 안드로이드 디바이스토큰
	 * @param context - Context
	 * @return String
	 */
	//globaldevicetoken
	@SuppressLint("MissingPermission")
	@Deprecated
	public static String getGlobalDeviceToken(Context context) {
		try {
			// A stored value longer than one character is returned as is, before the flag is read.
			String strOldUUID = TMSUtil.getUUID(context);

			if (strOldUUID.trim().length() > 1) {
				return strOldUUID;
			}

			String isEnabledUUIDFlag = TMSUtil.getEnableUUIDFlag(context);

			// Only an empty flag or "Y" allows a new id; any other value returns "" and stores
			// nothing.
			if (!isEnabledUUIDFlag.equals("Y") && !isEnabledUUIDFlag.isEmpty()) {
				return "";
			}

			// The new value is saved only when it differs from the stored one, and it is returned
			// in both cases.
			String strChangeUUID = generateUUID(context);

			if (!strOldUUID.equals(strChangeUUID)) {
				CLog.i("ChangeNewUUID : " + strChangeUUID);
				TMSUtil.setUUID(context, strChangeUUID);
			}

			return strChangeUUID;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	// su 실행 가능 여부로 루팅 판단
	public static String checkRooting() {
		try {
			// Success only means the process could be started; exec throws when no "su" binary is
			// found, which maps to "N". The started process is ended at once.
			Runtime.getRuntime().exec("su").destroy();
			return "Y";
		}
		catch (Exception e) {
			return "N";
		}
	}

	// 네트워크 체크
	/**
	 * 네트워크 체크
	 * @param context - Context
	 * @return String
	 */
	public static String checkAvailableConnection(Context context)
	{
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo m3G =  connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		String ipStr = "";

		// Wi-Fi is tested first, so when both networks are available the Wi-Fi address wins.
		if(mWifi.isAvailable())
		{
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			ipStr = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
			return ipStr;
		}
		else if(m3G != null && m3G.isAvailable()){
			// Mobile data has no such int, so the first non-loopback interface address is used.
			return GetLocalIpAddress();
		}
		else {
			ipStr = "No Network Available";
		}
		return ipStr;
	}

	// 아이피가져오기
	/**
	 * 아이피가져오기
	 * @return String
	 */
	private static String GetLocalIpAddress() {
		try {
			// Same scan as getLocalIpAddress, but failures and an empty result come back as
			// message strings instead of an exception or null.
			for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
			{
				NetworkInterface intf = en.nextElement();
				for(Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();enumIpAddr.hasMoreElements();)
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					if(!inetAddress.isLoopbackAddress())
					{
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex)
		{
			return "ERROR Obtaining IP";
		}
		return "No IP Available";
	}

	//단말기 언어설정
	/**
	 * 단말기 언어설정
	 * @param context - Context
	 * @param strLang - String
	 */
	public static void setLanguage(Context context, String strLang){
		//단말 언어설정 변경
		Locale locale = new Locale(strLang);
		// Changes the JVM default locale for this process, which affects every later
		// Locale-dependent call, not only resources.
		Locale.setDefault(locale);

		// An empty Configuration is filled with only the locale and applied to the application's
		// resources with this context's display metrics.
		Configuration conf = new Configuration();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			setSystemLocale(conf, locale);
		} else {
			setSystemLocaleLegacy(conf, locale);
		}

		context.getApplicationContext().getResources().updateConfiguration(conf, context.getResources().getDisplayMetrics());
	}

	@TargetApi(Build.VERSION_CODES.N)
	private static void setSystemLocale(Configuration conf, Locale locale){
		// From API 24 setLocale also sets the locale list that getSystemLocale reads.
		conf.setLocale(locale);
	}

	private static void setSystemLocaleLegacy(Configuration conf, Locale locale){
		conf.locale = locale;
	}


	/**
	 * Instance method that only logs; it grants nothing and does not retry the id request.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		CLog.e("onRequestPermissionsResult()");
	}

	private static String getFixableDigitUUID(String strUUID) {
		StringBuilder sb_uuid = new StringBuilder();

		// Pads on the right with '0' up to 36 characters, so "abc" becomes "abc" plus 33 zeros.
		// Longer strings stay unchanged, and a null argument throws.
		int padnum = 36 - strUUID.toString().length();

		sb_uuid.append(strUUID.toString());

		for (int i = 0; i < padnum; i++) {
			sb_uuid.append("0");
		}

		return sb_uuid.toString();
	}
}
