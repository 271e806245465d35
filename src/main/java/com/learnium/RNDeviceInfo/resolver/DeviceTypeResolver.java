/*
 * Classifies the device as TV, tablet, handset or unknown. getDeviceType checks the TV signals
 * first. It then uses the configuration's smallest width in dp, and falls back to the physical
 * diagonal from display metrics only when that width is undefined.
 */
package com.learnium.RNDeviceInfo.resolver;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.learnium.RNDeviceInfo.DeviceType;

public final class DeviceTypeResolver {

    private final Context context;

    public DeviceTypeResolver(final Context context) {
        this.context = context;
    }

    /**
     * Uses 600dp as the tablet cut-off: 600 gives TABLET and 599 gives HANDSET. The undefined
     * marker gives UNKNOWN so the caller can try the physical size instead.
     */
    private DeviceType deviceTypeFromSmallestWidth() {
        final int smallestWidthDp = context
                .getResources()
                .getConfiguration()
                .smallestScreenWidthDp;

        if (smallestWidthDp == Configuration.SMALLEST_SCREEN_WIDTH_DP_UNDEFINED) {
            return DeviceType.UNKNOWN;
        } else if (smallestWidthDp >= 600) {
            return DeviceType.TABLET;
        } else {
            return DeviceType.HANDSET;
        }
    }

    private DeviceType deviceTypeFromScreenSize() {
        final WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (windowManager == null) {
            return DeviceType.UNKNOWN;
        }

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        // Real metrics cover the whole panel, including areas such as system bars; before API 17
        // only the app-usable area is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        } else {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }

        // The diagonal in inches comes from pixels divided by dots per inch on each axis. For
        // example, 1080x1920 at 420 dpi gives about 2.57 and 4.57 inches and a diagonal near 5.24,
        // so the result is HANDSET.
        final double x = Math.pow((double) displayMetrics.widthPixels / (double) displayMetrics.xdpi, 2);
        final double y = Math.pow((double) displayMetrics.heightPixels / (double) displayMetrics.ydpi, 2);
        final double screenInches = Math.sqrt(x + y);

        // Magnitude of diagonal screen size greater than 6.9" (upper end of a 'Phablet') is Tablet
        if (screenInches > 6.9 && screenInches <= 18.0) {
            return DeviceType.TABLET;
        } else if (screenInches >= 3.0 && screenInches <= 6.9) {
            return DeviceType.HANDSET;
        } else {
            // Anything under 3 inches or over 18 inches is UNKNOWN, including an infinite or NaN
            // result when a dpi value is zero.
            return DeviceType.UNKNOWN;
        }
    }

    public final DeviceType getDeviceType() {
        // The feature check comes before the UI mode check, so such devices report TV whatever
        // mode they are in.
        if (context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv")) {
            return DeviceType.TV;
        }

        final UiModeManager uiManager =
                (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);

        if (uiManager != null && uiManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return DeviceType.TV;
        }

        final DeviceType deviceTypeBasedOnSmallestWidth = deviceTypeFromSmallestWidth();

        if (deviceTypeBasedOnSmallestWidth == null
                || deviceTypeBasedOnSmallestWidth == DeviceType.UNKNOWN) {
            return deviceTypeFromScreenSize();
        }

        return deviceTypeBasedOnSmallestWidth;
    }
}
