package com.quasara.point.icignal;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meltara.device.geofenceservice.ICGeofenceService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** L7: the logged locations are uploaded to the rules server as trace logs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowServiceHost.class)
public class ICignalTraceLogTest {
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
    public void traceLogsReachTheServer() {
        sdk.server.reply("getPreferences", SdkHarness.PREFERENCES_ON);
        sdk.server.reply("traceLog", "{\"success\":true}");
        sdk.start();
        assertTrue(sdk.await(() -> ShadowServiceHost.isRunning(ICGeofenceService.class)));

        sdk.leaveGeofenceAt(37.5, 127.0);

        assertTrue(sdk.await(() -> sdk.server.received("traceLog").stream()
                .anyMatch(log -> log.contains("\"geofenceLogs\":[{") && log.contains("\"latitude\":37.5"))));
    }
}
