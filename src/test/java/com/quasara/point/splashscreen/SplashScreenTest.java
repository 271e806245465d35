/*
 * Shows a SplashScreen over a plain Robolectric activity and waits for its frame ImageView to get
 * a drawable. It then hides the splash through the module SplashPackage creates, and checks that
 * both the dialog and the frame loop have stopped.
 */
package com.quasara.point.splashscreen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.ImageView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.quasara.point.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SplashScreenTest {
    @Test
    public void showCyclesFramesUntilHidden() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SplashScreen splash = new SplashScreen(activity);
        // The test runs on the main thread, so runOnUiThread runs ShowRunnable at once and the
        // dialog is already showing on the next line.
        activity.runOnUiThread(new ShowRunnable(splash));
        assertTrue(splash.dialog.isShowing());
        ImageView frame = splash.dialog.findViewById(R.id.changeImg);
        // Up to 50 rounds of 40 ms, about 2 seconds, for the first frame to appear.
        for (int i = 0; i < 50 && frame.getDrawable() == null; i++) {
            Thread.sleep(40);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(frame.getDrawable());

        RCTSplashScreenModule module = (RCTSplashScreenModule) new SplashPackage()
                .createNativeModules(new ReactApplicationContext(activity)).get(0);
        module.hide();
        ShadowLooper.idleMainLooper();
        assertFalse(splash.dialog.isShowing());
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        // The drawable is cleared by hand; if a frame were still scheduled, the next 100 ms and
        // looper idle would set it again.
        frame.setImageDrawable(null);
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertTrue("the frame loop has ended", frame.getDrawable() == null);
    }
}
