/*
 * Holds process-wide mutable settings and status as public static fields grouped into nested
 * classes, which other code reads and writes directly with no locking or validation. The defaults
 * set here stand until some caller overwrites them. setDefaultWifiMatchSsids is the only method
 * and fills the SSID pattern list, which otherwise starts null.
 */
package com.meltara.settings;

import com.meltara.log.Logger;
import com.meltara.model.BeaconInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ActionState
{
    /**
     * Category passed to Logger by this class.
     */
    private static final String TAG = "c";

    public static boolean debugEnabled = false;
    public static boolean wifiLogEnabled = false;
    public static boolean beaconDebugEnabled = false;
    public static boolean geofenceLogEnabled = false;

    public static boolean logToFile = false;

    public static boolean foreground = false;

    /**
     * Matches digits only across the whole string: "123" matches, while "12a" and the empty string
     * do not.
     */
    public static final Pattern numericPattern = Pattern.compile("^[0-9]+$");
    /**
     * Hex pattern
     */
    public static final Pattern hexPattern = Pattern.compile("^0x[0-9A-F-a-f]+$");
    /**
     * UUID pattern
     */
    public static final Pattern uuidPattern = Pattern
            .compile("[0-9A-F-a-f]+-[0-9A-F-a-f]+-[0-9A-F-a-f]+-[0-9A-F-a-f]+-[0-9A-F-a-f]+");

    public static String sessionToken = "";
    public static int retryLimit = 3;
    public static long lastUpdateTime = 0L;

    public static boolean preferenceRefreshNeeded = false;
    public static boolean uploading = false;
    public static boolean syncing = false;
    public static boolean sendingWifiData = false;
    public static boolean initialized = false;

    public static final class Flags
    {
        public static boolean beaconServiceEnabled = false;
        public static boolean geofenceServiceEnabled = false;
        public static boolean wifiServiceEnabled = false;
        public static boolean networkEnabled = false;
    }

    /**
     * Holds the two motion-state names plus the current state, which starts as the moving value.
     */
    public static final class Actions
    {
        public static String stillState = "STILL";

        public static String movingState = "MOVING";

        public static String currentState = "MOVING";

    }

    public static final class AppInfo
    {
        public static String pushRegId = "";
        public static String memberId = "";
        public static boolean serverEnabled = true;
        public static String serverUrl = "http://devcloud.example";
        public static String platform = "AND";
        public static String sdkVersion = "2.4.0";
        public static int minAndroidApi = 19;
        public static String databaseName = "iCignal.db";
        public static String cacheDirPath = "";
        public static String uuid = "";
        public static String clientKey = "";
        public static String appId = "";
        public static String appName = "";
        public static String appVersion = "";
        public static String appType = "";
        public static int databaseVersion = 1;
    }

    public static final class AccuracyConfig
    {
        public static int logInterval = 60;
        public static int uploadIntervalSec = 60;

        /**
         * Evaluates to 604,800,000 ms, which is seven days; the trailing L widens only the last
         * multiplication, but every partial product still fits in an int.
         */
        public static long cacheExpiryMs = 1000 * 60 * 60 * 24 * 7L;
        public static int idleTimeoutSec = 15;

        public static long minUpdateIntervalMs = 1100;

        public static long beaconIdleInterval = 0;

        public static int rssiResetCount = 1000;
        public static int rssiWindowSize = 5;
        public static int networkTimeout = 10000;

        public static double maxDistanceMeters = 3000;

        public static boolean offlineMode = false;

        public static double distanceThreshold = 3000;

        public static int geofenceLimitSize = 10;
        public static int networkRetry = 5;
        public static int networkRetryInterval = 2;
        public static int wifiTimeout = 8;

        public static boolean activeWifiFlag = false;

        public static boolean activeUltraSonicFlag = true;

        /**
         * 30 * 24 * 60 gives 43,200.
         */
        public static int wifiWfExpiredDate = 30 * 24 * 60;

        /**
         * Both lists start null until assigned; wifiMatchSsids gets its default from
         * setDefaultWifiMatchSsids.
         */
        public static List<BeaconInfo> geofences;

        /**
         * SSID patterns
         */
        public static List<String> wifiMatchSsids;

        public static boolean geofenceAccuracyFlag = false;
        public static boolean sendLogFlag = false;
        public static boolean activeGeofenceFlag = false;
        public static boolean activeBeaconFlag = false;
    }

    /**
     * Sets the default SSID pattern list.
     */
    public static void setDefaultWifiMatchSsids()
    {
        List<String> defaultValueArray = new ArrayList<>();
        // The inline (?i) flag makes the rest of the pattern case-insensitive, so with the leading
        // and trailing .* any name containing the word in any letter case matches, such as
        // "my-ICIGNAL-5G".
        String defaultValue = ".*(?i)iCignal.*";
        defaultValueArray.add(defaultValue);

        // Logged at error level, so the line still appears under ErrorOnlyLogger, which drops
        // verbose, info and log calls.
        Logger.error(TAG, "[setWifiMatchSsidDefaultValue] default string : "
                + defaultValue + " setting");
        // Replaces any existing list with a new one-element list rather than adding to it.
        AccuracyConfig.wifiMatchSsids = defaultValueArray;
    }
}
