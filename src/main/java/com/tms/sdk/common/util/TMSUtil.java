/*
 * Reads and writes the SDK's persisted settings. Most values are strings kept through DataKeyUtil,
 * with booleans stored as "Y"/"N" and numbers or colors as decimal text, while the device-cert
 * status and read-message ID lists live in Prefs. Getters try sources in a fixed order: the stored
 * value, then the properties file or manifest meta-data, then a hard-coded default. A setter
 * therefore only changes behavior for keys its getter consults early enough. Notification images
 * are cached as PNG files under the cache directory, and two HTML helpers number anchor links so
 * that their indices line up.
 */
package com.tms.sdk.common.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import com.tms.sdk.DefaultDialog;
import com.tms.sdk.ITMSConsts;
import com.tms.sdk.TMS;
import com.tms.sdk.common.security.Decrypt;
import com.tms.sdk.common.security.SA2Dec;
import com.tms.sdk.common.security.SA2Enc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no instance state; the methods are static and take a Context to reach the key store, Prefs,
 * the package manager and the cache directory.
 */
public class TMSUtil implements ITMSConsts {

    // placeholder key material for the default encryption key
    private static byte[] prefixBytes = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};

    /**
     * Appends obj to the end of the JSON array text kept in Prefs under the key filter, then
     * writes the array back. A parse failure or a failing write is swallowed, so that append is
     * lost without notice. No duplicate check is made, so adding the same value twice keeps both
     * copies. Unlike the read_list overload below, new entries go after the existing ones.
     */
    public static void addReadMsgBatchListToPrefs(Context context , String filter , Object obj) {
        Prefs prefs = new Prefs(context);
        String list = prefs.getString(filter);

        JSONArray arr;
        try {
            // Only an exact empty string starts a fresh array; any other stored value is handed to
            // the JSONArray parser.
            if("".equals(list)){
                arr = new JSONArray();
            }else{
                arr = new JSONArray(list);
            }

            arr.put(obj);
            prefs.putString(filter, arr.toString());
        }catch(Exception e){}

    }

    /**
     * Merges the given IDs with the "read_list" array in Prefs and writes the result back. The new
     * IDs come first and the stored ones after them: new [3,4] with stored [1,2] becomes
     * [3,4,1,2]. Duplicates are not removed, so an ID already stored appears twice after a second
     * merge.
     */
    public static void addReadMsgBatchListToPrefs(Context context , JSONArray jsonArrayMsgIds) {

        JSONArray result = new JSONArray();

        /**
         * 1. add new msg_ids
         */
        try {
            // A null argument throws inside this try and is only logged, so the merge continues
            // with just the stored IDs. An exception part way through keeps the IDs copied so far.
            for(int j=0;j<jsonArrayMsgIds.length();j++)
                result.put(jsonArrayMsgIds.get(j));

        } catch (Exception e) {
            e.printStackTrace();
        }

        /**
         * 2. get my msgid list
         */
        Prefs prefs = new Prefs(context);
        String list = prefs.getString("read_list");
        // An empty or absent stored list skips parsing. Unparsable text is logged, and the result
        // then holds only the new IDs, which replace that text when written below.
        if (!TextUtils.isEmpty(list)) {
            try {
                JSONArray a = new JSONArray(list);
                for (int j = 0; j < a.length(); j++)
                    result.put(a.get(j));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 3. 병합된 array put
         */
        String resultStringify = result.toString();
        CLog.i("addReadMsgBatchListToPrefs " + resultStringify);
        // Written even when both sources were empty, in which case the stored text becomes "[]".
        prefs.putString("read_list", resultStringify);
    }

    /**
     * Resets the list by writing an empty string rather than removing the key. The merging
     * overload skips an empty value, and the filter overload starts a new array on it.
     */
    public static void clearReadMsgBatchList(Context context) {
        Prefs prefs = new Prefs(context);
        prefs.putString("read_list", "");
    }

    /**
     * Returns {package name, class name} of the top activity of the first task reported by
     * ActivityManager.getRunningTasks(1). When the list is empty, both entries stay null, and
     * isRunnedApp is written to tolerate that. At most one task is requested, so the loop assigns
     * at most once.
     */
    public static String[] findTopActivity(Context context) {

        String[] result = new String[2];

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> Info = am.getRunningTasks(1);

        for (Iterator<ActivityManager.RunningTaskInfo> iterator = Info.iterator(); iterator.hasNext(); ) {
            ActivityManager.RunningTaskInfo runningTaskInfo = iterator.next();
            result[0] = runningTaskInfo.topActivity.getPackageName();
            result[1] = runningTaskInfo.topActivity.getClassName();
        }

        return result;
    }

    /**
     * Loads the asset tms-sdk.js whole into a string decoded with the platform default charset.
     * The buffer is sized from available() and filled by one read call. On IOException the error
     * is logged and the empty initial text is returned.
     */
    public static String getAddScript(Context context){
        String text = "";
        InputStream is;
        try {
            is = context.getAssets().open("tms-sdk.js");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            text = new String(buffer);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return text;
    }

    public static String getAppUserId(Context context) {
        return DataKeyUtil.getDBKey(context, "app_user_id");
    }

    public static String getApplicationId(Context context) {
        return context.getPackageName();
    }

    /**
     * Prefers the key saved by setApplicationKey and falls back to the "app_key" entry of the
     * properties file when that is empty. An exception from either source yields "".
     */
    public static String getApplicationKey(Context context) {
        try {
            String applicationKey = DataKeyUtil.getDBKey(context, "app_key");
            if (TextUtils.isEmpty(applicationKey)) {
                applicationKey = ProPertiesFileUtil.getString(context, "app_key");
            }
            return applicationKey;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Resolves the label shown for this app through PackageManager. Any Throwable, including a
     * failed lookup, falls back to the package name, as does a null ApplicationInfo.
     */
    public static String getApplicationName(Context context) {
        final PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        String applicationName;
        try {
            ai = pm.getApplicationInfo(context.getApplicationInfo().packageName, 0);
            if(ai == null) {
                applicationName = context.getPackageName();
            } else {
                applicationName = (String) pm.getApplicationLabel(ai);
            }
        } catch (final Throwable tr) {
            applicationName = context.getPackageName();
        }

        return applicationName;
    }

    /**
     * Parses the decimal color written by setBackgroundColor. A missing or non-numeric value makes
     * parseInt throw, and the catch returns white. Stored colors are full ARGB ints, so negative
     * text such as "-16777216" (opaque black) parses normally.
     */
    public static int getBackgroundColor(Context context) {
        String backgroundColor = DataKeyUtil.getDBKey(context, "backgroundColor");
        try {
            return Integer.parseInt(backgroundColor);
        } catch (Exception e) {
            return Color.WHITE;
        }
    }

    /**
     * Returns the stored big-notification text whenever the store gives a non-null value, even an
     * empty one, so the manifest meta-data TMS_NOTI_CONTENT is read only when the store returns
     * null. From meta-data, an empty value becomes null, while a failed package lookup yields "".
     * Callers can therefore see two different empty results.
     */
    public static String getBigNotiContextMsg(Context context) {
        try {

            String contents = DataKeyUtil.getDBKey(context, "TMS_NOTI_CONTENT");
            if(contents != null) return contents;

            Bundle bn = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            contents = (String) bn.get("TMS_NOTI_CONTENT");
            if(TextUtils.isEmpty(contents)) return null;

            return contents;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same parse-or-default pattern as getBackgroundColor, reading the value written by
     * setContentTextColor and defaulting to black.
     */
    public static int getContentTextColor(Context context) {
        String contentTextColor = DataKeyUtil.getDBKey(context, "contentTextColor");
        try {
            return Integer.parseInt(contentTextColor);
        } catch (Exception e) {
            return Color.BLACK;
        }
    }

    /**
     * Reads the size written by setContentTextSize; absent or non-integer text gives 16.
     */
    public static int getContentTextSize(Context context) {
        String contentTextSize = DataKeyUtil.getDBKey(context, "contentTextSize");
        try {
            return Integer.parseInt(contentTextSize);
        } catch (Exception e) {
            return 16;
        }
    }

    /**
     * Defaults to the rectangle style when nothing parsable is stored.
     */
    public static int getCornerStyle(Context context) {
        String cornerStyle = DataKeyUtil.getDBKey(context, "cornerStyle");
        try {
            return Integer.parseInt(cornerStyle);
        } catch (Exception e) {
            return DefaultDialog.CORNER_STYLE_RECTANGLE;
        }
    }

    public static String getCustId(Context context) {
        return DataKeyUtil.getDBKey(context, "cust_id");
    }

    /**
     * Builds a String from prefixBytes with the platform default charset and passes it through
     * Decrypt.run. getEncKey and setEncKey both use this result as their key, so the two stay
     * symmetric only while this value is unchanged.
     */
    public static String getDefaultEncKey() {
        return Decrypt.run(new String(prefixBytes));
    }

    /**
     * The device-cert status lives in Prefs, not in the DataKeyUtil store used by most settings.
     * setDeviceCertStatus writes the same Prefs key.
     */
    public static String getDeviceCertStatus(Context context) {
        Prefs prefs = new Prefs(context);
        return prefs.getString("pref_devicecert_status");
    }

    /**
     * Read only from the properties file, with no stored override. A null, empty or failing lookup
     * all give "Y", so only an explicit non-empty property changes the result.
     */
    public static String getEnableUUIDFlag(Context context){
        String enableTmsUUID = "Y";
        try{
            enableTmsUUID = ProPertiesFileUtil.getString(context , "enable_TmsUUID");
            if(enableTmsUUID == null || enableTmsUUID.length() <=0)
                enableTmsUUID = "Y";
        }catch(Exception e){
            CLog.e(e.getMessage());
            enableTmsUUID = "Y";
        }

        return enableTmsUUID;
    }

    /**
     * Reads enc_key and decrypts it with SA2Dec under getDefaultEncKey(). This reverses setEncKey,
     * which encodes with SA2Enc under the same key before storing.
     */
    public static String getEncKey(Context context) {
        return SA2Dec.decrypt(DataKeyUtil.getDBKey(context, "enc_key"), getDefaultEncKey());
    }

    /**
     * A non-empty stored project ID wins; otherwise the properties file value is returned as is.
     * setGCMProjectId never stores an empty ID, so an empty value cannot hide the property.
     */
    public static String getGCMProjectId(Context context) {
        String projectId = DataKeyUtil.getDBKey(context, "gcm_project_id");
        if (!TextUtils.isEmpty(projectId)) {
            return projectId;
        }
        return ProPertiesFileUtil.getString(context, "gcm_project_id");
    }

    /**
     * Callers receive the text "noToken" instead of null or empty when no registration ID is
     * stored.
     */
    public static String getGCMToken(Context context) {
        String token = DataKeyUtil.getDBKey(context, "registration_id");
        if (TextUtils.isEmpty(token)) {
            return "noToken";
        }
        return token;
    }

    /**
     * The manifest meta-data TMS_SET_ICON takes precedence over the value saved by setIconId; the
     * store is consulted only when meta-data yields 0. A missing meta-data bundle or key makes the
     * get or the unboxing cast throw, and the empty catch leaves 0. Example: with no meta-data and
     * stored "12345", the result is 12345.
     */
    public static int getIconId(Context context) {
        String iconId;
        int tms_icon = 0;

        Bundle bn = null;
        try {
            bn = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            tms_icon = (int) bn.get("TMS_SET_ICON");
        } catch (Exception e) {

        }

        if(tms_icon == 0) {
            iconId = DataKeyUtil.getDBKey(context, "TMS_SET_ICON");
            if(!TextUtils.isEmpty(iconId)) tms_icon = Integer.parseInt(iconId);
        }
        return tms_icon;
    }

    /**
     * Returns the PNG cached by setLargeIconBitmap at cache/image/largeIcon.png. It returns null
     * when the directory or file is missing or decoding produces nothing.
     */
    public static Bitmap getLargeIconBitmap(Context context){
        File image = new File(context.getCacheDir(), "image");
        File largeIcon = new File(context.getCacheDir() , "image/largeIcon.png");
        Bitmap bitmap = null;

        try{
            if(image.exists() && image.isDirectory() && largeIcon.exists()) {
                bitmap = BitmapFactory.decodeFile(largeIcon.getPath());
            }
        }catch(Exception e){}

        return bitmap;
    }

    /**
     * Same precedence as getIconId, applied to TMS_SET_LARGE_ICON: manifest meta-data first, then
     * the value from setLargeIconId when meta-data gives 0.
     */
    public static int getLargeIconId(Context context) {
        String iconId;
        int tms_large_icon = 0;

        Bundle bn = null;
        try {
            bn = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            tms_large_icon = (int) bn.get("TMS_SET_LARGE_ICON");
        } catch (Exception e) {

        }

        if(tms_large_icon == 0) {
            iconId = DataKeyUtil.getDBKey(context, "TMS_SET_LARGE_ICON");
            if(!TextUtils.isEmpty(iconId)) tms_large_icon = Integer.parseInt(iconId);
        }
        return tms_large_icon;
    }

    /**
     * The default is opaque light gray: Color.argb(255,224,224,224) is 0xFFE0E0E0, which
     * setLeftButtonBackgroundColor would store as "-2039584".
     */
    public static int getLeftButtonBackgroundColor(Context context) {
        final String leftButtonBackgroundColor = DataKeyUtil.getDBKey(context, "leftButtonBackgroundColor");
        try {
            return Integer.parseInt(leftButtonBackgroundColor);
        } catch (Exception e) {
            return Color.argb(255, 224, 224, 224);
        }
    }

    /**
     * Returns a non-empty stored action, else the fixed "sdk.defaultdialog.click.left".
     * setLeftButtonClickListenerAction refuses empty input, so "" is never stored over the
     * default.
     */
    public static String getLeftButtonClickListenerAction(final Context context) {
        final String leftButtonClickListenerAction = DataKeyUtil.getDBKey(context, "leftButtonClickListenerAction");
        if (!TextUtils.isEmpty(leftButtonClickListenerAction)) {
            return leftButtonClickListenerAction;
        }
        return "sdk.defaultdialog.click.left";
    }

    /**
     * Returns the canonical class name saved by setLeftButtonClickListenerReceiver, with no
     * default.
     */
    public static String getLeftButtonClickListenerReceiver(final Context context) {
        return DataKeyUtil.getDBKey(context, "leftButtonClickListenerReceiver");
    }

    /**
     * setLeftButtonText stores any non-null text, including an empty string.
     */
    public static String getLeftButtonText(Context context) {
        return DataKeyUtil.getDBKey(context, "leftButtonText");
    }

    /**
     * Parse-or-default like the other dialog colors; defaults to black.
     */
    public static int getLeftButtonTextColor(Context context) {
        String leftButtonTextColor = DataKeyUtil.getDBKey(context, "leftButtonTextColor");

        try {
            return Integer.parseInt(leftButtonTextColor);
        } catch (Exception e) {
            return Color.BLACK;
        }
    }

    /**
     * Falls back to 16 for absent or non-integer text, the same default as the content text size.
     */
    public static int getLeftButtonTextSize(Context context) {
        String leftButtonTextSize = DataKeyUtil.getDBKey(context, "leftButtonTextSize");

        try {
            return Integer.parseInt(leftButtonTextSize);
        } catch (Exception e) {
            return 16;
        }
    }

    public static String getLicenseFlag(Context context) {
        return DataKeyUtil.getDBKey(context, "license_flag");
    }

    /**
     * Collects the href targets of anchor tags in document order, keyed from 1. Group 1 captures
     * any run of quote characters before the URL, and \1 requires the same run after it, so quoted
     * and unquoted hrefs both match. Group 2 is the URL, which cannot contain quotes, '>' or
     * whitespace. Example: <a href="x">A</a><a href=y>B</a> gives {1:"x", 2:"y"}. The lazy groups
     * do not cross line breaks, so an anchor whose text spans lines is skipped.
     */
    @SuppressLint("UseSparseArrays")
    public static Map<Integer, String> getLinkFromHtml(String source) {
        Map<Integer, String> links = new HashMap<Integer, String>();
        String regex = "<a\\s*href\\s*=\\s*([\"\']*)([^\"\'>\\s]+)\\1(.*?)>(.*?)</a>";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(source);

        int i = 1;
        while(matcher.find()) {
            links.put(i, matcher.group(2));
            i++;
        }

        return links;
    }

    /**
     * Checks the flag from setMQTTFlag first, then the properties file, then falls back to "N". An
     * exception from either lookup also ends at "N".
     */
    public static String getMQTTFlag(Context context) {
        try {
            String mqtt_flag = DataKeyUtil.getDBKey(context, "mqtt_flag");
            if (!TextUtils.isEmpty(mqtt_flag)) {
                return mqtt_flag;
            }

            String mqtt_property_flag = ProPertiesFileUtil.getString(context, "mqtt_flag");
            if (!TextUtils.isEmpty(mqtt_property_flag)) return mqtt_property_flag;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "N";
    }

    /**
     * The polling flag, interval and keepalive come only from the properties file. Each returns
     * its default when the entry is null or empty or the read throws.
     */
    public static String getMQTTPollingFlag(Context context) {
        try {
            String mqtt_polling_flag = ProPertiesFileUtil.getString(context, "mqtt_polling_flag");
            if(mqtt_polling_flag != null && !mqtt_polling_flag.equals(""))
                return mqtt_polling_flag;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "N";
    }

    /**
     * The default is the text "1800", built as 60*30.
     */
    public static String getMQTTPollingInterval(Context context) {
        try {
            String interval = ProPertiesFileUtil.getString(context, "mqtt_polling_interval");
            if(interval != null && !interval.equals(""))
                return interval;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ""+(60*30);
    }

    /**
     * The default keepalive text is "400".
     */
    public static String getMQTTServerKeepAlive(Context context) {
        try {
            String mqtt_server_keepalive = ProPertiesFileUtil.getString(context, "mqtt_server_keepalive");
            if(mqtt_server_keepalive != null && !mqtt_server_keepalive.equals(""))
                return mqtt_server_keepalive;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "400";
    }

    /**
     * Picks the SSL endpoint when the protocol saved by setPrivateProtocol is exactly "S", and the
     * TCP endpoint for any other value, including none. Each branch prefers the URL saved by
     * setMQTTServerUrl, then the properties entry. The stored keys are mqtt_server_ssl_url and
     * mqtt_server_tcp_url, while the property keys are mqtt_server_url_ssl and
     * mqtt_server_url_tcp. An exception yields "".
     */
    public static String getMQTTServerUrl(Context context) {
        try {
            String privateProtocol = getPrivateProtocol(context);
            if ("S".equals(privateProtocol)) {
                String mqtt_server_url_ssl = DataKeyUtil.getDBKey(context, "mqtt_server_ssl_url");
                if(!TextUtils.isEmpty(mqtt_server_url_ssl)) return mqtt_server_url_ssl;
                return ProPertiesFileUtil.getString(context, "mqtt_server_url_ssl");
            } else {
                String mqtt_server_url_tcp = DataKeyUtil.getDBKey(context, "mqtt_server_tcp_url");
                if(!TextUtils.isEmpty(mqtt_server_url_tcp)) return mqtt_server_url_tcp;
                return ProPertiesFileUtil.getString(context, "mqtt_server_url_tcp");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Unlike the dialog getters, the network getters parse without a catch, so unparsable stored
     * text throws NumberFormatException to the caller. The setter stores only values above 0, and
     * String.valueOf(1.5f) round-trips here as 1.5.
     */
    public static float getNetworkBackoffMultiplier(Context context) {
        final String networkBackoffMultiplier = DataKeyUtil.getDBKey(context, "networkBackoffMultiplier");
        if (!TextUtils.isEmpty(networkBackoffMultiplier)) {
            return Float.parseFloat(networkBackoffMultiplier);
        }
        return 1;
    }

    /**
     * Returns 1 when nothing is stored. setNetworkRetryCount accepts only counts above 0, so any
     * value it wrote is at least 1.
     */
    public static int getNetworkRetryCount(Context context) {
        final String networkRetryCount = DataKeyUtil.getDBKey(context, "networkRetryCount");
        if (!TextUtils.isEmpty(networkRetryCount)) {
            return Integer.parseInt(networkRetryCount);
        }
        return 1;
    }

    /**
     * Returns 2500 when nothing is stored; setNetworkTimeout writes only positive values.
     */
    public static int getNetworkTimeout(Context context) {
        final String networkTimeout = DataKeyUtil.getDBKey(context, "networkTimeout");
        if (!TextUtils.isEmpty(networkTimeout)) {
            return Integer.parseInt(networkTimeout);
        }
        return 2500;
    }

    /**
     * Converts the decimal ARGB int saved by setNotiBackColor into "#RRGGBB" by masking off the
     * alpha byte. Stored "-16776961" (0xFF0000FF) becomes 0x0000FF and then "#0000FF". With
     * nothing stored, it returns the manifest TMS_NOTI_BACK string unchanged, or "" when the
     * meta-data bundle or the entry is missing.
     */
    public static String getNotiBackColor(Context context) {
        String noti_back_color = "";
        try {
            String color = DataKeyUtil.getDBKey(context, "TMS_NOTI_BACK");
            if(!TextUtils.isEmpty(color)) {
                return String.format("#%06X", 0xFFFFFF & Integer.parseInt(color));
            }

            Bundle bn = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (bn == null) return "";
            noti_back_color = (String) bn.get("TMS_NOTI_BACK");
            if(TextUtils.isEmpty(noti_back_color)) return "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        return noti_back_color;
    }

    /**
     * True only for a stored "Y"; an unset value and "N" both give false.
     */
    public static Boolean getNotiOrPopup(Context context) {
        return "Y".equals(DataKeyUtil.getDBKey(context, "notiorpopup_setting"));
    }

    /**
     * Same precedence as getIconId: the manifest TMS_SET_NOTI_SOUND first, then the resource ID
     * saved by setNotiSound when meta-data gives 0.
     */
    public static int getNotiSound(Context context) {
        String notiSoundId;
        int tms_noti_sound = 0;

        Bundle bn = null;
        try {
            bn = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            tms_noti_sound = (int) bn.get("TMS_SET_NOTI_SOUND");
        } catch (Exception e) {

        }

        if(tms_noti_sound == 0) {
            notiSoundId = DataKeyUtil.getDBKey(context, "TMS_SET_NOTI_SOUND");
            if(!TextUtils.isEmpty(notiSoundId)) tms_noti_sound = Integer.parseInt(notiSoundId);
        }
        return tms_noti_sound;
    }

    public static String getNotificationChannelDescription(Context context) {
        return DataKeyUtil.getDBKey(context, "notification_channel_description");
    }

    /**
     * Returns the parsed stored importance, or NotificationManager.IMPORTANCE_HIGH when the value
     * is empty or not an integer.
     */
    public static int getNotificationChannelImportance(Context context) {
        String importance = DataKeyUtil.getDBKey(context, "notification_importance");
        try {
            if (!TextUtils.isEmpty(importance)) return Integer.parseInt(importance);
        } catch(Exception e) {}
        return NotificationManager.IMPORTANCE_HIGH;
    }

    public static String getNotificationChannelMutedDescription(Context context) {
        return DataKeyUtil.getDBKey(context, "notification_channel_muted_description");
    }

    /**
     * Falls back to a fixed Korean label when no non-empty muted-channel name is stored.
     * setNotificationChannelMutedName accepts empty text, which still leads to this fallback.
     */
    public static String getNotificationChannelMutedName(Context context) {
        String name = DataKeyUtil.getDBKey(context, "notification_channel_muted_name");
        if (!TextUtils.isEmpty(name)) return name;
        return "무음 알림";
    }

    /**
     * Without a stored name, the channel is named after the app label from getApplicationName,
     * which itself falls back to the package name.
     */
    public static String getNotificationChannelName(Context context) {
        String name = DataKeyUtil.getDBKey(context, "notification_channel_name");
        if (!TextUtils.isEmpty(name)) return name;
        return getApplicationName(context);
    }

    /**
     * Resolves the click action from four sources in order: stored noti_receiver_action, the same
     * key in the properties file, the properties key noti_receiver, then "com.tms.sdk.click." plus
     * the package name. Example: with none set and package com.example.app, the result is
     * "com.tms.sdk.click.com.example.app".
     */
    public static String getNotificationClickListenerAction(final Context context) {

        String action = DataKeyUtil.getDBKey(context, "noti_receiver_action");
        if (!TextUtils.isEmpty(action)) return action;

        action = ProPertiesFileUtil.getString(context, "noti_receiver_action");
        if (!TextUtils.isEmpty(action)) return action;

        action = ProPertiesFileUtil.getString(context, "noti_receiver");
        if (!TextUtils.isEmpty(action)) return action;

        return "com.tms.sdk.click." + context.getPackageName();

    }

    /**
     * Returns the canonical class name from setNotificationClickListenerClass, else the properties
     * value as returned.
     */
    public static String getNotificationClickListenerClass(final Context context) {

        String notificationReceiverClass = DataKeyUtil.getDBKey(context, "noti_receiver_class");
        if (!TextUtils.isEmpty(notificationReceiverClass)) return notificationReceiverClass;

        return ProPertiesFileUtil.getString(context, "noti_receiver_class");
    }

    /**
     * Same chain as the click action, but it reads push_receiver_action, has no second property
     * key, and uses the prefix "com.tms.sdk.push.".
     */
    public static String getNotificationEventListenerAction(final Context context) {

        String action = DataKeyUtil.getDBKey(context, "push_receiver_action");
        if (!TextUtils.isEmpty(action)) return action;

        action = ProPertiesFileUtil.getString(context, "push_receiver_action");
        if (!TextUtils.isEmpty(action)) return action;

        return "com.tms.sdk.push." + context.getPackageName();
    }

    /**
     * Returns the stored class from setNotificationEventListenerClass, else the properties
     * push_receiver_class entry.
     */
    public static String getNotificationEventListenerClass(final Context context) {

        String notificationReceiverClass = DataKeyUtil.getDBKey(context, "push_receiver_class");
        if (!TextUtils.isEmpty(notificationReceiverClass)) return notificationReceiverClass;

        return ProPertiesFileUtil.getString(context, "push_receiver_class");
    }

    /**
     * Has no properties fallback; the default is "com.tms.sdk.push.interceptor." plus the package
     * name.
     */
    public static String getNotificationInterceptorAction(Context context) {

        final String notificationInterceptorAction = DataKeyUtil.getDBKey(context, "notificationInterceptorAction");
        if (!TextUtils.isEmpty(notificationInterceptorAction)) return notificationInterceptorAction;

        return "com.tms.sdk.push.interceptor." + context.getPackageName();
    }

    /**
     * Reads the key notificationInterceptorReceiver, which setNotificationInterceptorClass writes;
     * returns "" when unset.
     */
    public static String getNotificationInterceptorClass(Context context) {

        final String notificationInterceptorClass = DataKeyUtil.getDBKey(context, "notificationInterceptorReceiver");
        if (!TextUtils.isEmpty(notificationInterceptorClass)) return notificationInterceptorClass;

        return "";
    }

    /**
     * Returns 2 for empty or unparsable stored text, otherwise the stored int.
     */
    public static int getNotificationPriority(Context context) {
        String priority = DataKeyUtil.getDBKey(context, "notification_priority");
        try {
            if (!TextUtils.isEmpty(priority)) return Integer.parseInt(priority);
        } catch(Exception e) {}
        return 2;
    }

    /**
     * Returns the popup activity class name: the stored canonical name first, else the properties
     * entry.
     */
    public static String getPopupActivity(final Context context) {

        final String popupActivity = DataKeyUtil.getDBKey(context, "push_popup_activity");
        if (!TextUtils.isEmpty(popupActivity)) return popupActivity;

        return ProPertiesFileUtil.getString(context, "push_popup_activity");
    }

    public static String getPrivateFlag(Context context) {
        return DataKeyUtil.getDBKey(context, "private_flag");
    }

    public static String getPrivateLogFlag(Context context) {
        return DataKeyUtil.getDBKey(context, "private_log_flag");
    }

    public static String getPrivateProtocol(Context context) {
        return DataKeyUtil.getDBKey(context, "private_protocol");
    }

    /**
     * Parses the "read_list" array written by the merging overload. When the stored text is
     * missing or unparsable, the empty array created first is returned, so the result is never
     * null.
     */
    public static JSONArray getReadMsgBatchListToPrefs(Context context) {
        Prefs prefs = new Prefs(context);

        String list = prefs.getString("read_list");

        JSONArray arr = new JSONArray();
        try {
            arr = new JSONArray(list);
        }catch(Exception e){}

        return arr;
    }

    /**
     * Same as the read_list variant but for any key, matching the filter overload of
     * addReadMsgBatchListToPrefs.
     */
    public static JSONArray getReadMsgBatchListToPrefs(Context context , String filter) {
        Prefs prefs = new Prefs(context);

        String list = prefs.getString(filter);

        JSONArray arr = new JSONArray();
        try {
            arr = new JSONArray(list);
        }catch(Exception e){}

        return arr;
    }

    /**
     * Builds {"msgId": id, "workday": DateUtil.getNowDate()}. If either put throws, it returns
     * null rather than a partial object.
     */
    public static JSONObject getReadParam(String msgId) {
        JSONObject result = new JSONObject();
        try {
            result.put("msgId", msgId);
            result.put("workday", DateUtil.getNowDate());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }

    /**
     * Mirror of the left-button getter, with the same 0xFFE0E0E0 light-gray default.
     */
    public static int getRightButtonBackgroundColor(Context context) {

        final String rightButtonBackgroundColor = DataKeyUtil.getDBKey(context, "rightButtonBackgroundColor");
        try {
            return Integer.parseInt(rightButtonBackgroundColor);
        } catch (Exception e) {
            return Color.argb(255, 224, 224, 224);
        }
    }

    /**
     * Returns a non-empty stored action, else "sdk.defaultdialog.click.right". The setter ignores
     * empty input.
     */
    public static String getRightButtonClickListenerAction(final Context context) {
        final String rightButtonClickListenerAction = DataKeyUtil.getDBKey(context, "rightButtonClickListenerAction");
        if (!TextUtils.isEmpty(rightButtonClickListenerAction)) {
            return rightButtonClickListenerAction;
        }
        return "sdk.defaultdialog.click.right";
    }

    public static String getRightButtonClickListenerReceiver(final Context context) {
        return DataKeyUtil.getDBKey(context, "rightButtonClickListenerReceiver");
    }

    public static String getRightButtonText(Context context) {
        return DataKeyUtil.getDBKey(context, "rightButtonText");
    }

    public static int getRightButtonTextColor(Context context) {
        String rightButtonTextColor = DataKeyUtil.getDBKey(context, "rightButtonTextColor");

        try {
            return Integer.parseInt(rightButtonTextColor);
        } catch (Exception e) {
            return Color.BLACK;
        }
    }

    /**
     * Falls back to 16, like the left button.
     */
    public static int getRightButtonTextSize(Context context) {
        String rightButtonTextSize = DataKeyUtil.getDBKey(context, "rightButtonTextSize");

        try {
            return Integer.parseInt(rightButtonTextSize);
        } catch (Exception e) {
            return 16;
        }
    }

    public static String getSDKLockFlag(Context context) {
        return DataKeyUtil.getDBKey(context, "sdk_lock_flag");
    }

    /**
     * A non-empty stored server_url wins; otherwise the properties key api_server_url, a different
     * name, is used. setServerUrl ignores empty input, and any exception yields "".
     */
    public static String getServerUrl(Context context) {
        try {
            String serverUrl = DataKeyUtil.getDBKey(context, "server_url");
            if (!TextUtils.isEmpty(serverUrl)) return serverUrl;
            else serverUrl = ProPertiesFileUtil.getString(context, "api_server_url");
            return serverUrl;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** 앱이 설치된 타겟의 sdk 버전 획득
     * @param context
     * @return
     */
    public static int getTargetSdkVersion(Context context) {
        // Returns 0 when the package lookup or field read fails.
        try {
            final PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            return applicationInfo.targetSdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns the PNG cached by setThumbnailBitmap at cache/image/thumbnail.png, or null when the
     * directory or file is missing.
     */
    public static Bitmap getThumbnailBitmap(Context context){
        File image = new File(context.getCacheDir(), "image");
        File thumnail = new File(context.getCacheDir() , "image/thumbnail.png");
        Bitmap bitmap = null;

        try{
            if(image.exists() && image.isDirectory() && thumnail.exists()) {
                bitmap = BitmapFactory.decodeFile(thumnail.getPath());
            }
        }catch(Exception e){}

        return bitmap;
    }

    public static int getTitleTextColor(Context context) {
        String titleTextColor = DataKeyUtil.getDBKey(context, "titleTextColor");
        try {
            return Integer.parseInt(titleTextColor);
        } catch (Exception e) {
            return Color.BLACK;
        }
    }

    /**
     * The title defaults to 20, larger than the 16 used for content and buttons.
     */
    public static int getTitleTextSize(Context context) {
        String titleTextSize = DataKeyUtil.getDBKey(context, "titleTextSize");
        try {
            return Integer.parseInt(titleTextSize);
        } catch (Exception e) {
            return 20;
        }
    }

    public static String getUUID(Context context) {
        return DataKeyUtil.getDBKey(context, "uuid");
    }

    /**
     * False unless a non-empty stored value equals "Y"; "N" and unset both mean false.
     */
    public static boolean isCanModifyNotificationChannelByUser(final Context context) {
        final String canModifyNotificationChannelByUser = DataKeyUtil.getDBKey(context, "can_modify_notification_channel_by_user");
        if (!TextUtils.isEmpty(canModifyNotificationChannelByUser)) {
            return canModifyNotificationChannelByUser.equals("Y");
        }
        return false;
    }

    public static boolean isCancellable(Context context) {
        return "Y".equals(DataKeyUtil.getDBKey(context, "isCancellable"));
    }

    public static boolean isColorized(Context context) {
        return "Y".equals(DataKeyUtil.getDBKey(context, "notification_colorized"));
    }

    /**
     * Scans the receivers declared in this app's manifest for one whose name equals the class's
     * canonical name. The receivers come from getPackageInfo with GET_RECEIVERS. A null receivers
     * array, meaning none are declared, gives false, as does a failed package lookup. The loop
     * keeps going after a match, which does not change the result.
     */
    public static boolean isDeclaredBroadcastReceiver(final Context context, final Class receiverClass) {
        final PackageManager pm = context.getPackageManager();
        boolean isDeclared = false;

        try {
            PackageInfo packageInfo = pm.getPackageInfo(getApplicationId(context), PackageManager.GET_RECEIVERS);
            final ActivityInfo[] receiverInfos = packageInfo.receivers;
            for (int i = 0; receiverInfos != null && i < receiverInfos.length; i++) {
                if (receiverClass.getCanonicalName().equals(receiverInfos[i].name)) {
                    isDeclared = true;
                }
            }
        } catch(PackageManager.NameNotFoundException ne) {
            ne.printStackTrace();
        }

        return isDeclared;
    }

    /**
     * String form of the check above. The given name must equal the manifest entry exactly, so it
     * has to be the fully qualified name PackageManager reports.
     */
    public static boolean isDeclaredBroadcastReceiver(final Context context, final String receiverClassName) {
        final PackageManager pm = context.getPackageManager();
        boolean isDeclared = false;

        try {
            PackageInfo packageInfo = pm.getPackageInfo(getApplicationId(context), PackageManager.GET_RECEIVERS);
            final ActivityInfo[] receiverInfos = packageInfo.receivers;
            for (int i = 0; receiverInfos != null && i < receiverInfos.length; i++) {
                if (receiverClassName.equals(receiverInfos[i].name)) {
                    isDeclared = true;
                }
            }
        } catch(PackageManager.NameNotFoundException ne) {
            ne.printStackTrace();
        }

        return isDeclared;
    }

    public static boolean isDimOnOutside(final Context context) {
        return "Y".equals(DataKeyUtil.getDBKey(context, "isDimOnOutside"));
    }

    public static boolean isHasShadow(final Context context) {
        return "Y".equals(DataKeyUtil.getDBKey(context, "hasShadow"));
    }

    public static boolean isHasTransition(final Context context) {
        return "Y".equals(DataKeyUtil.getDBKey(context, "hasTransition"));
    }

    /**
     * Defaults to true when unset, unlike the other launcher badge flags, which default to false.
     */
    public static boolean isLauncherBadgeAutoClearEnabled(final Context context) {
        final String badgeClear = DataKeyUtil.getDBKey(context, "launcher_badge_auto_clear_enabled");
        if (!TextUtils.isEmpty(badgeClear)) {
            return "Y".equals(badgeClear);
        }

        return true;
    }

    public static boolean isLauncherBadgeAutoUpdateEnabled(final Context context) {
        final String badgeUpdate = DataKeyUtil.getDBKey(context, "launcher_badge_auto_update_enabled");
        if (!TextUtils.isEmpty(badgeUpdate)) {
            return "Y".equals(badgeUpdate);
        }

        return false;
    }

    public static boolean isLauncherBadgeEnabled(final Context context) {
        final String mode = DataKeyUtil.getDBKey(context, "launcher_badge_enabled");
        if (!TextUtils.isEmpty(mode)) {
            return "Y".equals(mode);
        }

        return false;
    }
    /**
     * Checks the stored noti_o_badge first, then the same key in the properties file, then false.
     * A value other than "Y" at the first non-empty source gives false.
     */
    public static boolean isNotificationBadgeEnabled(Context context) {
        final String mode = DataKeyUtil.getDBKey(context, "noti_o_badge");
        if (!TextUtils.isEmpty(mode)) {
            return "Y".equals(mode);
        }

        final String propResult = ProPertiesFileUtil.getString(context, "noti_o_badge");
        if (!TextUtils.isEmpty(propResult)) {
            return "Y".equals(propResult);
        }
        return false;
    }

    /**
     * Uses the same stored-then-properties order on big_text_mode, defaulting to false.
     */
    public static boolean isNotificationToExpandable(final Context context) {
        final String mode = DataKeyUtil.getDBKey(context, "big_text_mode");
        if (!TextUtils.isEmpty(mode)) {
            return "Y".equals(mode);
        }

        final String propResult = ProPertiesFileUtil.getString(context, "big_text_mode");
        if (!TextUtils.isEmpty(propResult)) {
            return "Y".equals(propResult);
        }
        return false;
    }

    /**
     * Uses the same order on noti_group_flag, but defaults to true.
     */
    public static boolean isNotificationToGroupable(final Context context) {
        final String mode = DataKeyUtil.getDBKey(context, "noti_group_flag");
        if (!TextUtils.isEmpty(mode)) {
            return "Y".equals(mode);
        }

        final String propResult = ProPertiesFileUtil.getString(context, "noti_group_flag");
        if (!TextUtils.isEmpty(propResult)) {
            return "Y".equals(propResult);
        }
        return true;
    }

    /**
     * The stored notification_stackable decides first. Without it, the properties noti_group_flag
     * entry decides, and then the default true.
     */
    public static boolean isNotificationToStackable(final Context context) {
        final String mode = DataKeyUtil.getDBKey(context, "notification_stackable");
        if (!TextUtils.isEmpty(mode)) {
            return "Y".equals(mode);
        }

        final String propResult = ProPertiesFileUtil.getString(context, "noti_group_flag");
        if (!TextUtils.isEmpty(propResult)) {
            return "Y".equals(propResult);
        }
        return true;
    }

    /**
     * True when the top activity belongs to this package; false when no task is running.
     */
    public static boolean isRunnedApp(Context context) {
        boolean isForground = false;

        String[] topApp = findTopActivity(context);
        // The package name is the receiver of equals, so a null topApp[0] gives false instead of
        // throwing.
        if(context.getPackageName().equals(topApp[0])){
            isForground = true;
        }

        return isForground;
    }

    public static boolean isScreenOn(Context context) {
        try{
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            return pm.isScreenOn();
        } catch(Exception e) { return false; } finally {
            TMS.clear();
        }
    }

    /**
     * Defaults to true when unset, so only a stored value other than "Y" turns it off.
     */
    public static boolean isShowLargeIconWhenExpanded(Context context) {
        final String result = DataKeyUtil.getDBKey(context, "notification_show_large_icon_when_expanded");
        if (TextUtils.isEmpty(result)) return true;
        return "Y".equals(result);
    }

    public static boolean isShowOnLockScreen(final Context context) {
        return "Y".equals(DataKeyUtil.getDBKey(context, "showOnLockScreen"));
    }

    /**
     * Defaults to false unless ispopup_activity was stored as "Y".
     */
    public static boolean isShowPopupActivityWhenForeground(Context context) {
        String nRet = DataKeyUtil.getDBKey(context, "ispopup_activity");
        if (!TextUtils.isEmpty(nRet)) {
            return "Y".equals(nRet);
        }
        return false;
    }

    public static boolean isShowThumbnail(Context context) {
        return "Y".equals(DataKeyUtil.getDBKey(context, "notification_show_thumbnail"));
    }

    /**
     * Checks the stored flag, then the properties screen_wakeup_flag, then defaults to true.
     */
    public static boolean isWakeLockScreen(Context context) {
        String nRet = DataKeyUtil.getDBKey(context, "screen_wakeup_flag");
        if (!TextUtils.isEmpty(nRet)) return "Y".equals(nRet);

        String result = ProPertiesFileUtil.getString(context, "screen_wakeup_flag");
        if (!TextUtils.isEmpty(result)) return "Y".equals(result);

        return true;
    }

    /**
     * Copies each top-level key into a Bundle as a string. getString turns numbers and booleans
     * into their text and nested objects or arrays into JSON text, so {"a":1,"b":[2]} gives a="1"
     * and b="[2]". An exception stops the copy, logs it and returns the keys copied so far.
     */
    public static Bundle jsonToBundle(JSONObject json) {

        Bundle bundle = new Bundle();

        try {
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();

                bundle.putString(
                        key,
                        json.getString(key)
                );
            }
        } catch (Exception e) {
            CLog.e(e.toString());
        }

        return bundle;
    }

    public static String replaceLink(String source) {
        StringBuffer sb = new StringBuffer();
        String regex = "<a\\s*href\\s*=\\s*([\"\']*)([^\"\'>\\s]+)\\1(.*?)>(.*?)</a>";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(source);

        int i = 1;
        while(matcher.find()) {
            String find = matcher.group(2);
            String replace = "click://" + i;
            matcher.appendReplacement(sb, matcher.group(0).replace(find, replace));
            i++;
        }

        // appendTail copies the text after the last anchor; without it, everything after the final
        // match would be lost.
        matcher.appendTail(sb);

        return sb.toString();
    }

    public static void setAppUserId(Context context, String appUserId) {
        DataKeyUtil.setDBKey(context, "app_user_id", appUserId);
    }

    public static void setApplicationKey(Context context, String applicationKey) {
        DataKeyUtil.setDBKey(context, "app_key", applicationKey);
    }

    /**
     * Colors are stored as signed decimal ARGB text, which the matching getter parses back with
     * Integer.parseInt.
     */
    public static void setBackgroundColor(Context context, int backgroundColor) {
        DataKeyUtil.setDBKey(context, "backgroundColor", String.valueOf(backgroundColor));
    }

    /**
     * A null argument is stored as "", so the key always receives a string.
     */
    public static void setBigNotiContextMsg(Context context, String contents) {
        DataKeyUtil.setDBKey(context, "TMS_NOTI_CONTENT", contents==null?"":contents);
    }

    /**
     * Stores "Y"/"N"; the getter treats an unset value the same as "N".
     */
    public static void setCanModifyNotificationChannelByUser(Context context, boolean canModify) {
        DataKeyUtil.setDBKey(context, "can_modify_notification_channel_by_user", canModify ? "Y" : "N");
    }

    public static void setCancellable(Context context, boolean isCancellable) {
        DataKeyUtil.setDBKey(context, "isCancellable", isCancellable ? "Y" : "N");
    }

    public static void setColorized(Context context, boolean colorized) {
        DataKeyUtil.setDBKey(context, "notification_colorized", colorized ? "Y" : "N");
    }

    public static void setContentTextColor(Context context, int contentTextColor) {
        DataKeyUtil.setDBKey(context, "contentTextColor", String.valueOf(contentTextColor));
    }

    public static void setContentTextSize(Context context, int contentTextSize) {
        DataKeyUtil.setDBKey(context, "contentTextSize", String.valueOf(contentTextSize));
    }

    public static void setCornerStyle(Context context, int cornerStyle) {
        DataKeyUtil.setDBKey(context, "cornerStyle", String.valueOf(cornerStyle));
    }

    public static void setCustId(Context context, String custId) {
        DataKeyUtil.setDBKey(context, "cust_id", custId);
    }

    public static void setDeviceCertStatus(Context context, String status){
        Prefs prefs = new Prefs(context);
        prefs.putString("pref_devicecert_status" , status);
    }

    public static void setDimOnOutside(Context context, boolean isDimOnOutside) {
        DataKeyUtil.setDBKey(context, "isDimOnOutside", isDimOnOutside ? "Y" : "N");
    }

    /**
     * Encrypts the key with SA2Enc under getDefaultEncKey() before storing; getEncKey applies the
     * matching SA2Dec step.
     */
    public static void setEncKey(Context context, String encKey) {
        DataKeyUtil.setDBKey(context, "enc_key", SA2Enc.encode(encKey, getDefaultEncKey()));
    }

    /**
     * Ignores empty IDs so they never mask the properties fallback in getGCMProjectId.
     */
    public static void setGCMProjectId(Context context, String projectId) {
        if (!TextUtils.isEmpty(projectId)) {
            DataKeyUtil.setDBKey(context, "gcm_project_id", projectId);
        }
    }

    public static void setGCMToken(Context context, String token) {
        DataKeyUtil.setDBKey(context, "registration_id", token);
    }

    public static void setHasShadow(Context context, boolean hasShadow) {
        DataKeyUtil.setDBKey(context, "hasShadow", hasShadow ? "Y" : "N");
    }

    public static void setHasTransition(Context context, boolean hasTransition) {
        DataKeyUtil.setDBKey(context, "hasTransition", hasTransition ? "Y" : "N");
    }

    /**
     * getIconId consults this stored value only when manifest meta-data yields 0.
     */
    public static void setIconId(Context context, int tms_set_icon) {
        DataKeyUtil.setDBKey(context , "TMS_SET_ICON" , String.valueOf(tms_set_icon));
    }

    /**
     * Caches the bitmap as a PNG at cache/image/largeIcon.png for getLargeIconBitmap; a null
     * bitmap deletes the cached file instead. Failures creating or writing the file are logged and
     * leave whatever is already on disk.
     */
    public static void setLargeIconBitmap(Context context, Bitmap bitmap){

        File image = new File(context.getCacheDir(), "image");
        File largeIcon = new File(context.getCacheDir() , "image/largeIcon.png");

        if(bitmap != null){
            /** 그림이 등록된 경우 저장 및 복사 **/
            if(!image.exists() || !image.isDirectory())
                image.mkdirs();

            // createNewFile only creates an absent file; the FileOutputStream below also creates
            // or truncates it.
            try {
                largeIcon.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            // The whole PNG is encoded in memory first, so the file is opened only after
            // compression. The quality argument has no effect on lossless PNG.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte imageInByte[] = stream.toByteArray();

            try {
                // Opening the stream truncates any earlier icon before the new bytes are written.
                FileOutputStream fos = new FileOutputStream(largeIcon);
                fos.write(imageInByte);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            /** 그림 등록 해제인 경우 삭제 **/
            if(largeIcon.exists())
                largeIcon.delete();
        }

    }
    /**
     * getLargeIconId reads this value only when manifest TMS_SET_LARGE_ICON gives 0.
     */
    public static void setLargeIconId(Context context, int tms_set_large_icon) {
        DataKeyUtil.setDBKey(context , "TMS_SET_LARGE_ICON" , String.valueOf(tms_set_large_icon));
    }

    public static void setLauncherBadgeAutoClearEnabled(final Context context, boolean clear) {
        DataKeyUtil.setDBKey(context, "launcher_badge_auto_clear_enabled", clear ? "Y" : "N");
    }

    public static void setLauncherBadgeAutoUpdateEnabled(final Context context, boolean update) {
        DataKeyUtil.setDBKey(context, "launcher_badge_auto_update_enabled", update ? "Y" : "N");
    }

    public static void setLauncherBadgeEnabled(final Context context, boolean enabled) {
        DataKeyUtil.setDBKey(context, "launcher_badge_enabled", enabled ? "Y" : "N");
    }

    public static void setLeftButtonBackgroundColor(Context context, int leftButtonBackgroundColor) {
        DataKeyUtil.setDBKey(context, "leftButtonBackgroundColor", String.valueOf(leftButtonBackgroundColor));
    }

    /**
     * Empty actions are ignored, so getLeftButtonClickListenerAction keeps returning the stored
     * action or its default.
     */
    public static void setLeftButtonClickListenerAction(final Context context, String leftButtonClickListenerAction) {
        if (!TextUtils.isEmpty(leftButtonClickListenerAction)) {
            DataKeyUtil.setDBKey(context, "leftButtonClickListenerAction", leftButtonClickListenerAction);
        }
    }

    /**
     * Stores the class's canonical name; a null class leaves the previous receiver in place.
     */
    public static void setLeftButtonClickListenerReceiver(final Context context, final Class leftButtonClickListenerReceiver) {
        if (leftButtonClickListenerReceiver != null) {
            DataKeyUtil.setDBKey(context, "leftButtonClickListenerReceiver", leftButtonClickListenerReceiver.getCanonicalName());
        }
    }

    public static void setLeftButtonText(Context context, String leftButtonText) {
        if (leftButtonText != null) {
            DataKeyUtil.setDBKey(context, "leftButtonText", leftButtonText);
        }
    }

    public static void setLeftButtonTextColor(Context context, int leftButtonTextColor) {
        DataKeyUtil.setDBKey(context, "leftButtonTextColor", String.valueOf(leftButtonTextColor));
    }

    public static void setLeftButtonTextSize(Context context, int leftButtonTextSize) {
        DataKeyUtil.setDBKey(context, "leftButtonTextSize", String.valueOf(leftButtonTextSize));
    }

    public static void setLicenseFlag(Context context, String licenseFlag) {
        DataKeyUtil.setDBKey(context, "license_flag", licenseFlag);
    }

    /**
     * The stored "Y"/"N" takes precedence over the properties value in getMQTTFlag.
     */
    public static void setMQTTFlag(Context context, boolean isMQTt) {
        DataKeyUtil.setDBKey(context, "mqtt_flag", isMQTt ? "Y" : "N");
    }

    /**
     * Expects at least two values: index 0 is the SSL URL and index 1 the TCP URL, matching the
     * branches of getMQTTServerUrl. An empty or null entry leaves that stored URL unchanged, so
     * one endpoint can be updated alone. With fewer than two values,
     * ArrayIndexOutOfBoundsException is thrown after index 0 is handled.
     */
    public static void setMQTTServerUrl(Context context, String... mqttServerUrls) {
        if (!TextUtils.isEmpty(mqttServerUrls[0])) DataKeyUtil.setDBKey(context, "mqtt_server_ssl_url", mqttServerUrls[0]);
        if (!TextUtils.isEmpty(mqttServerUrls[1])) DataKeyUtil.setDBKey(context, "mqtt_server_tcp_url", mqttServerUrls[1]);
    }

    /**
     * Rejects zero, negatives and NaN, since the comparison is false for NaN, by logging instead
     * of storing. getNetworkBackoffMultiplier then sees either a positive value written earlier or
     * its default 1.
     */
    public static void setNetworkBackoffMultiplier(Context context, final float multiplier) {
        if (multiplier > 0.0f) {
            DataKeyUtil.setDBKey(context, "networkBackoffMultiplier", String.valueOf(multiplier));
        } else {
            CLog.i("networkBackoffMultiplier must be > 0");
        }
    }

    /**
     * Counts of 0 or less are logged and dropped, keeping the previous stored count.
     */
    public static void setNetworkRetryCount(Context context, int count) {
        if (count > 0) {
            DataKeyUtil.setDBKey(context, "networkRetryCount", String.valueOf(count));
        } else {
            CLog.i("networkRetryCount must be > 0");
        }
    }

    /**
     * A non-positive timeout is logged and dropped, so getNetworkTimeout keeps the earlier value
     * or its 2500 default.
     */
    public static void setNetworkTimeout(Context context, int timeout) {
        if (timeout > 0) {
            DataKeyUtil.setDBKey(context, "networkTimeout", String.valueOf(timeout));
        } else {
            CLog.i("networkTimeout must be > 0");
        }
    }

    /**
     * 0 is stored as "", which getNotiBackColor treats as unset and answers from manifest
     * meta-data. So 0, fully transparent black, acts as the clear value, and any other color is
     * kept as decimal text.
     */
    public static void setNotiBackColor(Context context, int colorvalue) {
        DataKeyUtil.setDBKey(context,"TMS_NOTI_BACK", colorvalue==0?"":String.valueOf(colorvalue));
    }

    /**
     * Unboxes the Boolean, so the argument must be non-null.
     */
    public static void setNotiOrPopup(Context context, Boolean isNotiOrPopup) {
        DataKeyUtil.setDBKey(context, "notiorpopup_setting", isNotiOrPopup ? "Y" : "N");
    }

    /**
     * getNotiSound reads this value only when manifest TMS_SET_NOTI_SOUND gives 0.
     */
    public static void setNotiSound(Context context, int resourceId) {
        DataKeyUtil.setDBKey(context, "TMS_SET_NOTI_SOUND", String.valueOf(resourceId));
    }

    public static void setNotificationBadgeEnabled(Context context, boolean badgeEnabled) {
        DataKeyUtil.setDBKey(context, "noti_o_badge", badgeEnabled ? "Y" : "N");
    }

    public static void setNotificationChannelDescription(final Context context, final String channelDescription) {
        if (channelDescription != null) {
            DataKeyUtil.setDBKey(context, "notification_channel_description", channelDescription);
        }
    }

    public static void setNotificationChannelImportance(Context context, int importance) {
        DataKeyUtil.setDBKey(context, "notification_importance", String.valueOf(importance));
    }

    public static void setNotificationChannelMutedDescription(final Context context, final String mutedChannelDescription) {
        if (mutedChannelDescription != null) {
            DataKeyUtil.setDBKey(context, "notification_channel_muted_description", mutedChannelDescription);
        }
    }

    public static void setNotificationChannelMutedName(final Context context, final String mutedChannelName) {
        if (mutedChannelName != null) {
            DataKeyUtil.setDBKey(context, "notification_channel_muted_name", mutedChannelName);
        }
    }

    /**
     * Null leaves the stored name unchanged. An empty string is stored, but
     * getNotificationChannelName still falls back to the app label for it.
     */
    public static void setNotificationChannelName(final Context context, final String channelName) {
        if (channelName != null) {
            DataKeyUtil.setDBKey(context, "notification_channel_name", channelName);
        }
    }


    /**
     * Empty actions are ignored, so the getter's properties and package-name fallbacks stay in
     * effect.
     */
    public static void setNotificationClickListenerAction(final Context context, final String action) {
        if (!TextUtils.isEmpty(action)) {
            DataKeyUtil.setDBKey(context, "noti_receiver_action", action);
        }
    }

    /**
     * Stores the receiver's canonical name, which getNotificationClickListenerClass returns ahead
     * of the properties entry.
     */
    public static void setNotificationClickListenerClass(final Context context, final Class receiverClass) {
        if (receiverClass != null) {
            DataKeyUtil.setDBKey(context, "noti_receiver_class", receiverClass.getCanonicalName());
        }
    }

    public static void setNotificationEventListenerAction(final Context context, final String action) {
        if (!TextUtils.isEmpty(action)) {
            DataKeyUtil.setDBKey(context, "push_receiver_action", action);
        }
    }

    public static void setNotificationEventListenerClass(final Context context, final Class receiverClass) {
        if (receiverClass != null) {
            DataKeyUtil.setDBKey(context, "push_receiver_class", receiverClass.getCanonicalName());
        }
    }

    public static void setNotificationInterceptorAction(final Context context, final String action) {
        if (!TextUtils.isEmpty(action)) {
            DataKeyUtil.setDBKey(context, "notificationInterceptorAction", action);
        }
    }

    /**
     * Written under notificationInterceptorReceiver, the key getNotificationInterceptorClass
     * reads.
     */
    public static void setNotificationInterceptorClass(final Context context, final Class receiverClass) {
        if (receiverClass != null) {
            DataKeyUtil.setDBKey(context, "notificationInterceptorReceiver", receiverClass.getCanonicalName());
        }
    }

    public static void setNotificationPriority(Context context, int notificationPriority) {
        DataKeyUtil.setDBKey(context, "notification_priority", String.valueOf(notificationPriority));
    }

    public static void setNotificationToExpandable(Context context, boolean isExpandable) {
        DataKeyUtil.setDBKey(context, "big_text_mode", isExpandable ? "Y" : "N");
    }

    public static void setNotificationToGroupable(final Context context, final boolean isGroup) {
        DataKeyUtil.setDBKey(context, "noti_group_flag", isGroup ? "Y" : "N");
    }

    /**
     * Written to notification_stackable, which isNotificationToStackable reads before any
     * properties fallback.
     */
    public static void setNotificationToStackable(final Context context, final boolean isStackable) {
        DataKeyUtil.setDBKey(context, "notification_stackable", isStackable ? "Y" : "N");
    }

    /**
     * Stores the activity's canonical name for getPopupActivity; null is ignored.
     */
    public static void setPopupActivity(final Context context, final Class receiverClass) {
        if (receiverClass != null) {
            DataKeyUtil.setDBKey(context, "push_popup_activity", receiverClass.getCanonicalName());
        }
    }

    public static void setPrivateFlag(Context context, String isPrivate) {
        DataKeyUtil.setDBKey(context, "private_flag", isPrivate);
    }

    public static void setPrivateProtocol(Context context, String privateProtocol) {
        DataKeyUtil.setDBKey(context, "private_protocol", privateProtocol);
    }

    public static void setRightButtonBackgroundColor(Context context, int rightButtonBackgroundColor) {
        DataKeyUtil.setDBKey(context, "rightButtonBackgroundColor", String.valueOf(rightButtonBackgroundColor));
    }

    public static void setRightButtonClickListenerAction(Context context, String rightButtonClickListenerAction) {
        if (!TextUtils.isEmpty(rightButtonClickListenerAction)) {
            DataKeyUtil.setDBKey(context, "rightButtonClickListenerAction", rightButtonClickListenerAction);
        }
    }

    public static void setRightButtonClickListenerReceiver(final Context context, final Class rightButtonClickListenerReceiver) {
        if (rightButtonClickListenerReceiver != null) {
            DataKeyUtil.setDBKey(context, "rightButtonClickListenerReceiver", rightButtonClickListenerReceiver.getCanonicalName());
        }
    }

    public static void setRightButtonText(Context context, String rightButtonText) {
        if (rightButtonText != null) {
            DataKeyUtil.setDBKey(context, "rightButtonText", rightButtonText);
        }
    }

    public static void setRightButtonTextColor(Context context, int rightButtonTextColor) {
        DataKeyUtil.setDBKey(context, "rightButtonTextColor", String.valueOf(rightButtonTextColor));
    }

    public static void setRightButtonTextSize(Context context, int rightButtonTextSize) {
        DataKeyUtil.setDBKey(context, "rightButtonTextSize", String.valueOf(rightButtonTextSize));
    }

    public static void setSDKLockFlag(Context context, String isSDKLock) {
        DataKeyUtil.setDBKey(context, "sdk_lock_flag", isSDKLock);
    }

    /**
     * Empty URLs are ignored so the api_server_url property stays reachable through getServerUrl.
     */
    public static void setServerUrl(Context context, String serverUrl) {
        if (!TextUtils.isEmpty(serverUrl)) {
            DataKeyUtil.setDBKey(context, "server_url", serverUrl);
        }
    }

    public static void setShowLargeIconWhenExpanded(Context context, boolean isShowLargeIconWhenExpanded) {
        DataKeyUtil.setDBKey(context, "notification_show_large_icon_when_expanded", isShowLargeIconWhenExpanded ? "Y" : "N");
    }

    public static void setShowOnLockScreen(final Context context, final boolean isShowOnLockScreen) {
        DataKeyUtil.setDBKey(context, "showOnLockScreen", isShowOnLockScreen ? "Y" : "N");
    }

    /**
     * Unboxes the Boolean, so a null argument throws NullPointerException.
     */
    public static void setShowPopupActivityWhenForeground(Context context, Boolean isShowPopupActivityWhenForeground) {
        DataKeyUtil.setDBKey(context, "ispopup_activity", isShowPopupActivityWhenForeground ? "Y" : "N");
    }

    public static void setShowThumbnail(Context context, boolean isShowThumbnail) {
        DataKeyUtil.setDBKey(context, "notification_show_thumbnail", isShowThumbnail ? "Y" : "N");
    }

    /**
     * Same caching scheme as setLargeIconBitmap, using cache/image/thumbnail.png, which
     * getThumbnailBitmap reads; a null bitmap deletes the file.
     */
    public static void setThumbnailBitmap(Context context, Bitmap bitmap){
        File image = new File(context.getCacheDir(), "image");
        File thumnail = new File(context.getCacheDir() , "image/thumbnail.png");

        if(bitmap != null){
            /** 그림이 등록된 경우 저장 및 복사 **/
            if(!image.exists() || !image.isDirectory())
                image.mkdirs();

            try {
                thumnail.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte imageInByte[] = stream.toByteArray();

            try {
                // Opening the stream truncates the previous thumbnail before writing the freshly
                // encoded bytes.
                FileOutputStream fos = new FileOutputStream(thumnail);
                fos.write(imageInByte);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            /** 그림 등록 해제인 경우 삭제 **/
            if(thumnail.exists())
                thumnail.delete();
        }

    }

    public static void setTitleTextColor(Context context, int titleTextColor) {
        DataKeyUtil.setDBKey(context, "titleTextColor", String.valueOf(titleTextColor));
    }

    public static void setTitleTextSize(Context context, int titleTextSize) {
        DataKeyUtil.setDBKey(context, "titleTextSize", String.valueOf(titleTextSize));
    }

    public static void setUUID(Context context, String uuid) {
        DataKeyUtil.setDBKey(context, "uuid", uuid);
    }

    /**
     * Stored "Y"/"N" overrides the properties screen_wakeup_flag in isWakeLockScreen.
     */
    public static void setWakeLockScreen(Context context, boolean isWakeLockScreen) {
        DataKeyUtil.setDBKey(context, "screen_wakeup_flag", isWakeLockScreen ? "Y" : "N");
    }
}
