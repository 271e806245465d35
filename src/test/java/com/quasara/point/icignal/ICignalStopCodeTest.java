package com.quasara.point.icignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DatabaseUtils;

import com.meltara.database.DatabaseHelper;
import com.meltara.device.geofenceservice.ICGeofenceService;
import com.meltara.device.wifiservice.ICWifiService;
import com.meltara.settings.ActionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** L8: the server's stop code (300510) turns sensing off and clears the stored data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowServiceHost.class)
public class ICignalStopCodeTest {
    private SdkHarness sdk;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkHarness();
    }

    @After
    public void tearDown() {
        sdk.close();
    }

    @Test
    public void stopCodeTurnsSensingOffAndClearsData() {
        sdk.server.reply("getPreferences", SdkHarness.PREFERENCES_ON);
        sdk.server.reply("getWFLocationRule", SdkHarness.rule("OUTDOOR", "\"locationList\":[{\"locationId\":\"L1\","
                + "\"type\":\"RADIAL\",\"radius\":200,\"latitudes\":\"37.5\",\"longitudes\":\"127.0\"}]"));
        sdk.server.task("T1", SdkHarness.TASK_WELCOME);
        sdk.server.reply("getUpdateWFRule", "{\"success\":false,\"message\":\"stopped\",\"errorType\":300510}");
        sdk.start();
        assertTrue(sdk.await(() -> ShadowServiceHost.isRunning(ICGeofenceService.class)));
        sdk.leaveGeofenceAt(37.5, 127.0);
        assertTrue(sdk.await(() -> !sdk.server.received("getTask").isEmpty()));

        // The end of the workflow asks for its rule again and is told to stop.
        assertTrue(sdk.await(() -> !ShadowServiceHost.isRunning(ICGeofenceService.class)
                && !ShadowServiceHost.isRunning(ICWifiService.class)));
        assertFalse(ActionState.AccuracyConfig.gpsEnabled);
        assertFalse(ActionState.Flags.bluetoothEnabled);
        assertFalse(DatabaseHelper.getInstance(sdk.app).getPreferenceInfo().activeGeofenceFlag);
        assertEquals(0, DatabaseUtils.queryNumEntries(DatabaseHelper.database, "wf"));
        assertEquals(0, DatabaseUtils.queryNumEntries(DatabaseHelper.database, "location"));
    }
}
