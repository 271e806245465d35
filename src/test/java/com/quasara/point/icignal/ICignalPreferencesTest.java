package com.quasara.point.icignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meltara.device.wifiservice.ICWifiService;
import com.meltara.settings.ActionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** L2: the preferences are fetched from the rules server and applied. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowServiceHost.class)
public class ICignalPreferencesTest {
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
    public void preferencesFetchedAndApplied() {
        sdk.server.reply("getPreferences", SdkHarness.PREFERENCES_ON);
        sdk.start();

        // The Wi-Fi switch of the preferences turns the Wi-Fi service on.
        assertTrue(sdk.await(() -> ShadowServiceHost.isRunning(ICWifiService.class)));
        assertTrue(sdk.server.received("getPreferences").get(0).contains("\"sdkVersion\":\"2.4.0\""));
        assertTrue(ActionState.AccuracyConfig.sensorEnabled);
        assertTrue(ActionState.AccuracyConfig.bluetoothScanEnabled);
        assertEquals(7L * 24 * 60 * 60 * 1000, ActionState.AccuracyConfig.cacheExpiryMs);
    }
}
