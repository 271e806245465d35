package com.quasara.point.icignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meltara.device.geofenceservice.ICGeofenceService;
import com.meltara.workflow.ICWorkflowService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/** L3: a geofence transition runs the workflow of the fetched rule; its task reaches JS. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowServiceHost.class)
public class ICignalGeofenceTest {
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
    public void transitionRunsWorkflowAndTaskReachesJs() {
        sdk.server.reply("getPreferences", SdkHarness.PREFERENCES_ON);
        sdk.server.reply("getWFLocationRule", SdkHarness.rule("OUTDOOR", "\"locationList\":[{\"locationId\":\"L1\","
                + "\"type\":\"RADIAL\",\"radius\":200,\"latitudes\":\"37.5\",\"longitudes\":\"127.0\"}]"));
        sdk.server.task("T1", SdkHarness.TASK_WELCOME);
        sdk.start();
        sdk.module.ready();
        assertTrue(sdk.await(() -> ShadowServiceHost.isRunning(ICGeofenceService.class)));

        sdk.leaveGeofenceAt(37.5, 127.0);

        assertTrue(sdk.await(() -> sdk.jsReceived("Welcome")));
        assertTrue(sdk.server.received("getWFLocationRule").get(0).contains("\"latitude\":37.5"));
    }

    @Test
    public void noWorkflowAnswerKeepsThePointAndRunsNothing() {
        sdk.server.reply("getPreferences", SdkHarness.PREFERENCES_ON);
        sdk.server.reply("getWFLocationRule", "{\"success\":false,\"message\":\"no workflow\",\"errorType\":300500}");
        sdk.start();
        sdk.module.ready();
        assertTrue(sdk.await(() -> ShadowServiceHost.isRunning(ICGeofenceService.class)));

        sdk.leaveGeofenceAt(37.5, 127.0);

        // The point without workflows is kept, so the following ticks at the same place ask no more.
        assertTrue(sdk.await(() -> ICWorkflowService.workflowRequestLocation != null));
        assertEquals(37.5, ICWorkflowService.workflowRequestLocation.getLatitude(), 0.0);
        assertFalse(sdk.await(() -> sdk.server.received("getWFLocationRule").size() > 1 || !sdk.server.received("getTask").isEmpty(), 3000));
    }
}
