/*
 * Collects static helpers: device queries (Bluetooth adapter, battery, network, Wi-Fi MAC, time
 * zone), string and URL handling, logging mode, JSON and a database copy. updateSessionToken
 * writes the session token into ActionState, and buildRequestUrl reads the server URL and app
 * identity fields from it. getBluetoothAdapter and getNetworkInfo take their Context from
 * ICMainService.appContext, which must be set before they run.
 */
package com.meltara.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.meltara.log.Logger;
import com.meltara.log.LoggerProvider;
import com.meltara.settings.ActionState;
import com.meltara.icignalmain.ICMainService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.PatternSyntaxException;

/**
 * (Utility) class
 */
public class ApiUtils
{
    private static final String TAG = "a";

    /**
     * BluetoothAdapter
     */
    private static BluetoothAdapter bluetoothAdapter;

    /**
     * Android 4.0.3 (API 15) or later
     * @return API 15 or later(true) / (false)
     */
    public static boolean isIcsOrLater()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }

    /**
     * BluetoothAdapter  <br>
     * @return BluetoothAdapter
     */
    @SuppressLint("NewApi")
    public static BluetoothAdapter getBluetoothAdapter()
    {
        // Looked up once and kept in a static field; a null result, as on a device without
        // Bluetooth, is looked up again on the next call.
        if (bluetoothAdapter == null) {
            bluetoothAdapter = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? ((BluetoothManager)ICMainService.appContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter() : BluetoothAdapter.getDefaultAdapter();
        }
        return bluetoothAdapter;
    }

    /**
     * Current offset of the default time zone from UTC.
     * @return offset in seconds
     */
    public static String getTimeZoneOffsetSeconds()
    {
        // Re-resolves the default zone by its id and asks for its offset at the current instant,
        // so daylight saving time is included.
        TimeZone tz = TimeZone.getTimeZone(TimeZone.getDefault().getID());

        long date = tz.getOffset((new Date()).getTime() );

        // Converts milliseconds to whole seconds: UTC+9 gives 32,400,000 ms and returns "32400",
        // and zones west of UTC give a negative string such as "-18000".
        long gap = date / 1000;
        return Long.toString(gap);
    }

    /**
     * Copies the app database file into an ICignalDatabase folder on external storage, or under
     * the root directory when storage is not mounted; exceptions are only printed.
     */
    public static void exportDatabase(String packageName, String databaseName)
    {
        try {
            String sdCard = android.os.Environment.getExternalStorageState();
            File data = Environment.getDataDirectory();
            File sd;
            if (!sdCard.equals("mounted")) {
                sd = Environment.getRootDirectory();
            } else {
                sd = Environment.getExternalStorageDirectory();
            }

            String path = sd.getAbsolutePath();

            File f = new File(path + "/ICignalDatabase");
            if (!f.exists()) {
                f.mkdirs();
                Logger.log("[exportDatabase] file path: " + f);
            }

            String currentDBPath = "//data//" + packageName + "//databases//" + databaseName;

            File currentDB = new File(data, currentDBPath);
            File backupDB = new File(f, databaseName);

            // Any earlier backup is deleted and recreated empty first, so the copy below always
            // starts from an empty file.
            if (backupDB.exists()) {
                backupDB.delete();
                backupDB.createNewFile();
            }

            if (currentDB.exists()) {
                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = new FileOutputStream(backupDB).getChannel();

                // Copies the whole source, from position 0 to its current size, in a single
                // transferFrom call.
                dst.transferFrom(src, 0, src.size());

                src.close();
                dst.close();
                Logger.log("[exportDatabase] Database Restored successfully");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param targetString 
     * @param regex 
     * @return true if targetString matches regex; false if regex is null or invalid
     */
    public static boolean matchesRegex(String targetString, String regex)
    {
        // String.matches needs the whole string to match, so "abc" fails on "xabc"; a null or
        // uncompilable regex gives false.
        boolean isMatch = false;
        if (regex != null) {
            try {
                isMatch = targetString.matches(regex);
            } catch (PatternSyntaxException e) {
                Log.e("Util", "[matchesString] PatternSyntaxException : " + regex);
                isMatch = false;
            }
        }
        return isMatch;
    }

    /**
     * <p>
     * Used to switch between the no-op logger and the Android logger
     * </p>
     * @param isLoggingEnabled <code>true</code> => Android logger
     * <code>false</code> => no-op logger
     */
    public static void applyLoggingMode(final boolean isLoggingEnabled)
    {
        // setLoggingEnabled below reassigns the delegate again, choosing the same logger for the
        // same flag, so the result matches the delegate set here.
        if (isLoggingEnabled)
            Logger.setDelegate(LoggerProvider.getAndroidLogger());
        else
            Logger.setDelegate(LoggerProvider.getNoOpLogger());

        Logger.setLoggingEnabled(isLoggingEnabled);
    }

    public static String toJson(Object src)
    {
        // Any serialization failure is swallowed, and the empty string is returned.
        String json = "";
        try {
            Gson gson = new Gson();
            json = gson.toJson(src);
        } catch (Exception e) {

        }
        return json;
    }

    public static int getBatteryLevel(Context context)
    {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Level 45 on scale 100 gives 0.45 and returns 45; the cast truncates, so 199 of 200 gives
        // 99.
        float batteryPct = level / (float)scale;
        return (int)(batteryPct * 100);
    }

    public static String blankToEmpty(String sourceString)
    {
        // Null and whitespace-only strings become ""; any other string comes back unchanged and
        // untrimmed.
        return sourceString == null || sourceString.trim().equals("") ? "" : sourceString;
    }

    public static void updateSessionToken(String returnedSessionToken)
    {
        // Blank tokens are ignored and leave the stored token as it was.
        if (blankToEmpty(returnedSessionToken).equals(""))
            return;
        // Keeps only the text before the first ';', so "abc123; Path=/" becomes "abc123"; a token
        // without ';' is kept whole.
        if (returnedSessionToken.indexOf(";") >= 0)
            returnedSessionToken = returnedSessionToken.substring(0, returnedSessionToken.indexOf(";"));
        if (!blankToEmpty(ActionState.sessionToken).equals(returnedSessionToken)) {
            ActionState.sessionToken = returnedSessionToken;
        }
    }

    public static String buildRequestUrl(String urlAction)
    {
        String clientQuery = ActionState.AppInfo.platform;
        String requestUrl;
        // Parameters are appended with '&', so urlAction is expected to hold the '?' already;
        // "/api?cmd=1" gives ".../api?cmd=1&type=AND&uuid=...".
        requestUrl = ActionState.AppInfo.serverUrl 
                + urlAction 
                + "&type=" + encodeParam(clientQuery) 
                + "&uuid=" + encodeParam(ActionState.AppInfo.uuid) 
                + "&regId=" + encodeParam(ActionState.AppInfo.pushRegId);

        // memId is always present, and it is empty when there is no member id.
        if (ActionState.AppInfo.memberId != null && ActionState.AppInfo.memberId.length() > 0) {
            requestUrl += "&memId=" + encodeParam(ActionState.AppInfo.memberId);
        } else {
            requestUrl += "&memId=";
        }

        return requestUrl;
    }

    public static String encodeParam(String value)
    {
        // Null becomes ""; any other value gets UTF-8 form encoding, where a space becomes '+' and
        // '&' becomes %26.
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static String stripQuotes(String string)
    {
        int maxIndex = string.length();
        boolean hasStartQuotes = string.startsWith("\"");
        boolean hasEndQuotes = string.endsWith("\"");
        // Removes one quote from each end only when both ends have one; a value quoted on one side
        // only is returned unchanged.
        string = (hasStartQuotes && hasEndQuotes) ? string.substring(1, maxIndex - 1) : string;
        Logger.log("[deleteQuotesString] string: " + string + " length: " + maxIndex);
        return string;
    }

    public static String changeUrl(String url)
    {
        int maxLength = url.length();
        int targetIndex = url.indexOf("?");
        if (targetIndex >= 0) {
            // Keeps the first '?' and turns every later '?' into '&': "a?x=1?y=2" becomes
            // "a?x=1&y=2".
            url = url.substring(0, targetIndex + 1) + url.substring(targetIndex + 1, maxLength).replaceAll("[?]", "&");
        }
        return url;
    }

    public static String getNetworkInfo()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) ICMainService.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns the active network's type name, such as "WIFI" or "MOBILE", or "OFFLINE" when
        // none is connected.
        return (networkInfo != null && networkInfo.isConnected()) ? networkInfo.getTypeName() : "OFFLINE";
    }

    public static String getWifiMac(Context context)
    {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getMacAddress();
    }

    public static String toLocationShape(String type)
    {
        // The check is called on the constant, so null and any value other than a case-insensitive
        // "polygonal" map to "RADIAL".
        return "POLYGONAL".equalsIgnoreCase(type) ? "POLYGONAL" : "RADIAL";
    }
}
