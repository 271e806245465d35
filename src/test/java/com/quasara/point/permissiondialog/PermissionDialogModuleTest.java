/*
 * Tests the permission dialog module under Robolectric, with a resumed activity set as the React
 * context's current activity. The check methods hand their result maps to callbacks, the dialog's
 * right button opens this app's details screen in settings, and the overlay request starts the
 * system overlay permission screen for result.
 */
package com.quasara.point.permissiondialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.quasara.point.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionDialogModuleTest {
    private Activity activity;
    private PermissionDialogModule module;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(activity.getApplication());
        context.setCurrentActivity(activity);
        module = (PermissionDialogModule) new PermissionDialogPackage().createNativeModules(context).get(0);
    }

    @Test
    public void checksResolveTheirMaps() {
        WritableMap[] result = new WritableMap[1];
        // The callback stores its map in a one-element array; reading result[0] right after the
        // call relies on the module calling back before returning.
        module.isAboveMarshmallow(value -> result[0] = (WritableMap) value);
        assertTrue(result[0].getBoolean("isAboveMarshmallow"));
        module.isOverlayPermissionAllowed(value -> result[0] = (WritableMap) value);
        // Overlay permission is expected not to be granted in the test environment.
        assertEquals(false, result[0].getBoolean("isOverlayPermissionAllowed"));
    }

    @Test
    public void rightButtonOpensTheAppSettings() {
        module.openPermissionDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Demo App 사용안내", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // Clicking the right button must start the settings screen for this app's package, given
        // as a package: URI.
        dialog.findViewById(R.id.bt_right).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:" + activity.getPackageName(), started.getDataString());
    }

    @Test
    public void overlayPermissionIsAskedForWhenMissing() {
        module.openOverlayPermission();
        // Started for result on the activity, not with a plain startActivity.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started.getAction());
    }
}
