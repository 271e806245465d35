/*
 * Shared holder of the activity and splash dialog; every constructor call overwrites the static
 * instance, so hide() acts on the latest one.
 */
package com.quasara.point.splashscreen;

import android.app.Activity;
import android.app.Dialog;

public final class SplashScreen {
    public static SplashScreen instance;
    public final Activity activity;
    public Dialog dialog;
    public boolean showing = false;

    public SplashScreen(Activity activity) {
        this.activity = activity;
        instance = this;
    }

    public final void setBackgroundColor(int color) {
        this.activity.getWindow().getDecorView().setBackgroundColor(color);
    }
}
