package com.quasara.point.splashscreen;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.quasara.point.R;

/**
 * Creates and shows a Dialog, so it has to run on the UI thread.
 */
public final class ShowRunnable implements Runnable {
    final SplashScreen splashScreen;

    public ShowRunnable(SplashScreen splashScreen2) {
        this.splashScreen = splashScreen2;
    }

    @Override
    public final void run() {
        this.splashScreen.activity.getWindowManager().getDefaultDisplay();
        SplashScreen splashScreen2 = this.splashScreen;
        // The dialog is created once and then reused, since hide() only hides it.
        if (splashScreen2.dialog == null) {
            // android.R.style.Theme_Translucent_NoTitleBar
            splashScreen2.dialog = new Dialog(splashScreen2.activity, 16973840);
        }
        // Keep the dialog fullscreen when the activity is fullscreen
        if ((splashScreen2.activity.getWindow().getAttributes().flags & 1024) == 1024) {
            // 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN.
            splashScreen2.dialog.getWindow().setFlags(1024, 1024);
        }
        // Must come before findViewById below. The layout is set again on every run, so the lookup
        // finds the current view.
        splashScreen2.dialog.setContentView(R.layout.splash);
        if (!splashScreen2.dialog.isShowing()) {
            splashScreen2.dialog.show();
        }
        // 23 frames in all. The first image is repeated ten times as a hold, then 02 to 14 follow.
        // At 40 ms each, the hold lasts 400 ms and one cycle 920 ms.
        final Drawable[] drawableArr = {splashScreen2.activity.getResources().getDrawable(R.drawable.splash_ani01), splashScreen2.activity.getResources().getDrawable(R.drawable.splash_ani01), splashScreen2.activity.getResources().getDrawable(R.drawable.splash_ani01), splashScreen2.activity.getResources().getDrawable(R.drawable.splash_ani01), splashScreen2.activity.getResources().getDrawable(R.drawable.splash_ani01), splashScreen2.activity.getResources().getDrawable(R.drawable.splash_ani01), splashScreen2.activity.getResources().getDrawable(R.drawable.splash_ani01), splashScreen2.activity.getResources().getDrawable(R.drawable.splash_ani01), splashScreen2.activity.getResources().getDrawable(R.drawable.splash_ani01), splashScreen2.activity.getResources().getDrawable(R.drawable.splash_ani01), splashScreen2.activity.getResources().getDrawable(R.drawable.splash_ani02), splashScreen2.activity.getResources().getDrawable(R.drawable.splash_ani03), splashScreen2.activity.getResources().getDrawable(R.drawable.splash_ani04), splashScreen2.activity.getResources().getDrawable(R.drawable.splash_ani05), splashScreen2.activity.getResources().getDrawable(R.drawable.splash_ani06), splashScreen2.activity.getResources().getDrawable(R.drawable.splash_ani07), splashScreen2.activity.getResources().getDrawable(R.drawable.splash_ani08), splashScreen2.activity.getResources().getDrawable(R.drawable.splash_ani09), splashScreen2.activity.getResources().getDrawable(R.drawable.splash_ani10), splashScreen2.activity.getResources().getDrawable(R.drawable.splash_ani11), splashScreen2.activity.getResources().getDrawable(R.drawable.splash_ani12), splashScreen2.activity.getResources().getDrawable(R.drawable.splash_ani13), splashScreen2.activity.getResources().getDrawable(R.drawable.splash_ani14)};
        final ImageView imageView = (ImageView) splashScreen2.dialog.findViewById(R.id.changeImg);
        // Cycle through the animation frames while the splash dialog is visible
        new Thread() {
            @Override
            public final void run() {
                int i = 0;
                // The loop is checked off the UI thread, so one more frame may be posted after
                // hide(). Each run starts its own thread.
                while (ShowRunnable.this.splashScreen.dialog.isShowing()) {
                    // 23 must equal drawableArr.length. For example, i = 23 wraps back to frame 0.
                    final Drawable drawable = drawableArr[i % 23];
                    i++;
                    ShowRunnable.this.splashScreen.activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            imageView.setImageDrawable(drawable);
                        }
                    });
                    try {
                        // 40 ms per frame is 25 frames per second.
                        sleep(40);
                    } catch (InterruptedException e) {
                        // An interrupt does not stop the loop; only hiding the dialog does.
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }
}
