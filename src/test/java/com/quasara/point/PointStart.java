package com.quasara.point;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.quasara.point.customIntent.IntentReactModule;
import com.quasara.point.icignal.ShadowServiceHost;
import com.quasara.point.splashscreen.SplashScreen;
import com.quasara.point.stubs.LocationRulesServer;
import com.quasara.point.stubs.SignInServer;
import com.quasara.point.stubs.TmsPushServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The app's start on the JVM: the stand-in servers, then MainActivity from the launcher intent,
 * with the phone-state permission that the user grants and services bound as the device binds them
 * (with the link given as -Dlink=maeildo://... delivered as a VIEW intent), the main looper run
 * for a few seconds, and a picture of the top window saved as target/point.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PointStart {
    @Test
    public void start() throws Exception {
        // The stub servers start before the activity, so its first requests find them listening.
        TmsPushServer.start();
        SignInServer.start();
        LocationRulesServer rules = new LocationRulesServer();
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before setup, so the activity's first check already sees it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.quasara.point");
        // setup() takes the activity through create, start, resume and visible, as a launch from
        // the home screen does.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // The part of the script: it asks for the links that opened the app.
        controller.get().getReactApplicationContext().getNativeModule(IntentReactModule.class).ready();
        // The link is optional; without -Dlink the app runs from the launcher intent alone.
        String link = System.getProperty("link");
        if (link != null && !link.isEmpty()) {
            // The activity is paused around newIntent, as the system does when it delivers a link
            // to a running activity.
            controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link))).resume();
        }
        // Each round gives background threads 200 ms of real time and the main looper one more
        // second of clock time, five seconds of clock time in all.
        for (int second = 0; second < 5; second++) {
            Thread.sleep(200);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }

        SplashScreen splash = SplashScreen.instance;
        // Whichever window is on top is drawn: the splash dialog's while it still shows, otherwise
        // the activity's.
        View top = splash.dialog.isShowing() ? splash.dialog.getWindow().getDecorView() : controller.get().getWindow().getDecorView();
        // createBitmap throws if the view has no width or height, so the window must be laid out
        // by now.
        Bitmap picture = Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888);
        top.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream throws if target/
        // does not exist.
        try (FileOutputStream out = new FileOutputStream("target/point.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved a picture of the window to target/point.png");
        rules.stop();
    }
}
