/*
 * Builds and shows the splash dialog, then animates an image inside it. The dialog is created once
 * and stored on the shared SplashScreen, so later runs reuse it, reset its layout and show it only
 * if hidden. A background thread posts a new frame to the UI thread every 40 ms while the dialog
 * is showing; hiding the dialog elsewhere is what stops it.
 */
package com.quasara.point.splashscreen;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quasara.point.R;

public final class ShowRunnable implements Runnable {
    /**
     * Holds the activity and the dialog that this runnable creates and the bridge module later
     * hides.
     */
    final SplashScreen splashScreen;

    public ShowRunnable(SplashScreen splashScreen) {
        this.splashScreen = splashScreen;
    }

    @Override
    public final void run() {
        this.splashScreen.activity.getWindowManager().getDefaultDisplay();
        // The translucent no-title theme gives the dialog a see-through window with no title bar.
        if (splashScreen.dialog == null) {
            splashScreen.dialog = new Dialog(splashScreen.activity, android.R.style.Theme_Translucent_NoTitleBar);
        }
        // Keep the dialog fullscreen when the activity is fullscreen
        if ((splashScreen.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            splashScreen.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The layout must be set before findViewById below, or the changeImg lookup finds no view.
        splashScreen.dialog.setContentView(R.layout.splash);
        if (!splashScreen.dialog.isShowing()) {
            splashScreen.dialog.show();
        }
        // Twenty-three frames: the first image repeated ten times acts as a pause, then images 02
        // to 14 play once each.
        final Drawable[] drawableArr = {splashScreen.activity.getResources().getDrawable(R.drawable.splash_ani01), splashScreen.activity.getResources().getDrawable(R.drawable.splash_ani01), splashScreen.activity.getResources().getDrawable(R.drawable.splash_ani01), splashScreen.activity.getResources().getDrawable(R.drawable.splash_ani01), splashScreen.activity.getResources().getDrawable(R.drawable.splash_ani01), splashScreen.activity.getResources().getDrawable(R.drawable.splash_ani01), splashScreen.activity.getResources().getDrawable(R.drawable.splash_ani01), splashScreen.activity.getResources().getDrawable(R.drawable.splash_ani01), splashScreen.activity.getResources().getDrawable(R.drawable.splash_ani01), splashScreen.activity.getResources().getDrawable(R.drawable.splash_ani01), splashScreen.activity.getResources().getDrawable(R.drawable.splash_ani02), splashScreen.activity.getResources().getDrawable(R.drawable.splash_ani03), splashScreen.activity.getResources().getDrawable(R.drawable.splash_ani04), splashScreen.activity.getResources().getDrawable(R.drawable.splash_ani05), splashScreen.activity.getResources().getDrawable(R.drawable.splash_ani06), splashScreen.activity.getResources().getDrawable(R.drawable.splash_ani07), splashScreen.activity.getResources().getDrawable(R.drawable.splash_ani08), splashScreen.activity.getResources().getDrawable(R.drawable.splash_ani09), splashScreen.activity.getResources().getDrawable(R.drawable.splash_ani10), splashScreen.activity.getResources().getDrawable(R.drawable.splash_ani11), splashScreen.activity.getResources().getDrawable(R.drawable.splash_ani12), splashScreen.activity.getResources().getDrawable(R.drawable.splash_ani13), splashScreen.activity.getResources().getDrawable(R.drawable.splash_ani14)};
        final ImageView imageView = (ImageView) splashScreen.dialog.findViewById(R.id.changeImg);
        // Cycle through the animation frames while the splash dialog is visible
        new Thread() {
            @Override
            public final void run() {
                int i = 0;
                // Polls isShowing() from this background thread; the loop ends only once the
                // dialog is hidden, for example by the bridge module's hide().
                while (ShowRunnable.this.splashScreen.dialog.isShowing()) {
                    // The index wraps at the array length, so i = 25 shows drawableArr[2]; at 40
                    // ms per frame a full cycle takes 920 ms, the first 400 ms on the first image.
                    final Drawable drawable = drawableArr[i % 23];
                    i++;
                    // Views may only be changed on the UI thread, so each frame is posted there
                    // rather than set directly.
                    ShowRunnable.this.splashScreen.activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            imageView.setImageDrawable(drawable);
                        }
                    });
                    try {
                        sleep(40);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }
}
