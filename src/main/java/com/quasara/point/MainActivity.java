/*
 * Hosts the React Native screen and connects lifecycle events to app services. onCreate shows the
 * splash screen, starts ICignal when phone-state permission allows, and handles the launch intent.
 * Later intents are stored and dispatched on the next resume through the scheme resolver. Activity
 * results go to the login SDK and permission results go to the permissions package.
 */
package com.quasara.point;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.burnweb.rnpermissions.RNPermissionsPackage;
import com.facebook.react.ReactActivity;
import com.meltara.model.TaskMessage;
import com.quasara.point.icignal.ICignalConfig;
import com.quasara.point.icignal.ICignalReactModule;
import com.quasara.point.icignal.ICignalService;
import com.quasara.point.intent.IntentHandler;
import com.quasara.point.intent.IntentResolver;
import com.quasara.point.intent.SchemeResolver;
import com.quasara.point.splashscreen.SplashScreen;
import com.quasara.point.splashscreen.ShowRunnable;
import com.pridalio.android.paycologin.SdkSession;

public class MainActivity extends ReactActivity {

    /**
     * Static, so it is shared by every instance and survives activity recreation; onResume reads
     * it and clears it.
     */
    public static TaskMessage pendingEvent;
    private String scheme = "maeildo://";
    private IntentResolver intentRouter;
    private Intent pendingIntent;


    public MainActivity() {
        this.intentRouter = new SchemeResolver();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Show the splash screen once, unless it is already visible
        if (SplashScreen.instance == null) {
            SplashScreen splashScreen = new SplashScreen(this);
            try {
                if (splashScreen.dialog == null || !splashScreen.dialog.isShowing() || !splashScreen.showing) {
                    splashScreen.setBackgroundColor(3521989);
                    splashScreen.showing = true;
                    splashScreen.activity.runOnUiThread(new ShowRunnable(splashScreen));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Before API 23 there are no runtime permissions, so ICignal starts unconditionally; from
        // 23 on it starts only if READ_PHONE_STATE is not denied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getApplicationContext()
                .checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_DENIED) {
            ICignalConfig.start(getApplicationContext());
            ICignalService.applyFeatureState(getApplicationContext());
        }

        // The launch intent takes the same path as later intents. Handling it here clears it, so
        // the onResume that follows does not repeat it.
        pendingIntent = getIntent();

        handlePendingIntent();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        handlePendingIntent();

        // The field is cleared before sending, so each event is delivered once even if sending
        // throws.
        TaskMessage event = MainActivity.pendingEvent;
        if(event != null){
            MainActivity.pendingEvent = null;
            ICignalReactModule.sendEventExtenal(event);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ICignalConfig.stop(this.getApplicationContext());
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only stores the intent; handlePendingIntent dispatches it in the onResume that the
        // system calls after onNewIntent.
        this.pendingIntent = intent;
    }

    private void handlePendingIntent() {
        if (pendingIntent == null) return;
        // The stored intent is taken and cleared first, so any intent is handled at most once.
        // Intents without an action, or with an action other than VIEW, are dropped.
        Intent safeIntent = pendingIntent;
        this.pendingIntent = null;
        if (safeIntent.getAction() == null) return;

        if (Intent.ACTION_VIEW.equals(safeIntent.getAction())) {
            Context context = this.getApplicationContext();
            @Nullable IntentHandler route = intentRouter.resolve(safeIntent, context);
            if (route != null) {
                route.handle(safeIntent);
            } else if (safeIntent.getData() != null) {
                // When no route matches, the link's host name picks the handler. A VIEW intent
                // without data is passed over.
                Uri data = safeIntent.getData();
                intentRouter.resolveByName(data.getHost()).handle(safeIntent);

            }
        }
    }

    @Override
    public final String getMainComponentName() {
        // Must equal the component name registered on the JavaScript side, or the root view has
        // nothing to render.
        return "pick";
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the login SDK only when a login listener is set and, from API 23 on,
        // READ_PHONE_STATE is not denied. The superclass has already run, and an
        // IllegalStateException raised here is ignored.
        try {
            SdkSession.getInstance();
            SdkSession.ensureInitialized();
            boolean hasListener = SdkSession.loginListener != null;
            if (hasListener) {
                if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
                    boolean hasPermisstion = getApplicationContext()
                            .checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_DENIED;
                    if (hasPermisstion) {
                        SdkSession.getInstance();
                        SdkSession.onActivityResult(MainActivity.this, requestCode, resultCode, data);
                    }
                } else {
                    SdkSession.getInstance();
                    SdkSession.onActivityResult(MainActivity.this, requestCode, resultCode, data);
                }
            }

        } catch (IllegalStateException ignored) {
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each result goes to the permissions package first, then to ReactActivity's own handling.
        RNPermissionsPackage.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
