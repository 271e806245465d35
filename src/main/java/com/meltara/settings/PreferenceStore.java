/*
 * Reads and writes a few settings in one private SharedPreferences file: user id, API key, device
 * id and an all-services alarm flag. Each method opens the file itself and writes with a
 * synchronous commit. Each catches every exception by printing the stack trace, so failures never
 * reach the caller.
 */
package com.meltara.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltara.util.ApiUtils;

/**
 * (Preference Information)
 */
public class PreferenceStore
{
    private static String TAG = "b";

    public static void setUserId(Context context, String userId)
    {
        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    "ICIGNAL_PREFS_INFO", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            // Null or whitespace-only ids are stored as the empty string, so getUserId cannot tell
            // a blank id from one that was never set.
            userId = ApiUtils.blankToEmpty(userId);
            prefsEditor.putString("userid", userId);
            // commit writes synchronously and blocks until done; its boolean result is ignored.
            prefsEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isAllServiceAlarmEnabled(Context context)
    {
        SharedPreferences prefs;
        try {
            prefs = context.getSharedPreferences("ICIGNAL_PREFS_INFO",
                    Context.MODE_PRIVATE);
            // An unset flag reads as false.
            return prefs.getBoolean("settingAllServiceAlarmStatus", false);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the answer is true, the opposite of the default for an unset flag.
            return true;
        }
    }

    public static String getUserId(Context context)
    {
        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    "ICIGNAL_PREFS_INFO", Context.MODE_PRIVATE);
            // Returns "" both when no id was stored and when reading fails.
            return prefs.getString("userid", "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void setAllServiceAlarmEnabled(Context context, boolean isAlarmEnabled)
    {
        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    "ICIGNAL_PREFS_INFO", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean("settingAllServiceAlarmStatus",
                    isAlarmEnabled);
            prefsEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setApiKey(Context context, String apiKey)
    {
        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    "ICIGNAL_PREFS_INFO", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            // A key of "  " becomes "", while " key " is stored with its spaces kept, since
            // blankToEmpty trims only for the blank test.
            apiKey = ApiUtils.blankToEmpty(apiKey);
            prefsEditor.putString("apikey", apiKey);
            prefsEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setDeviceId(Context context, String deviceId)
    {
        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    "ICIGNAL_PREFS_INFO", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            // Follows the same blank-to-empty rule as the user id.
            prefsEditor.putString("deviceid",
                    ApiUtils.blankToEmpty(deviceId));
            prefsEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
