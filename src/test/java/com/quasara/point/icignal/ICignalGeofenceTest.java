package com.quasara.point.icignal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.Geofence;
import com.meltara.device.geofenceservice.ICGeofenceService;
import com.meltara.device.geofenceservice.ICGeofenceTransitionsIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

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
        shadowOf(sdk.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) sdk.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        sdk.start();
        sdk.module.ready();
        assertTrue(sdk.await(() -> ShadowServiceHost.isRunning(ICGeofenceService.class)));

        // What Play Services delivers when the device leaves its current geofence.
        Location location = new Location("network");
        location.setLatitude(37.5);
        location.setLongitude(127.0);
        location.setAccuracy(10);
        Parcelable fence = (Parcelable) new Geofence.Builder().setRequestId("LocationPoint").setCircularRegion(37.49, 127.0, 50)
                .setTransitionTypes(7).setExpirationDuration(-1).setLoiteringDelay(0).build();
        Parcel parcel = Parcel.obtain();
        fence.writeToParcel(parcel, 0);
        ArrayList<byte[]> fences = new ArrayList<>();
        fences.add(parcel.marshall());
        Intent transition = new Intent(sdk.app, ICGeofenceTransitionsIntentService.class)
                .putExtra("gms_error_code", -1)
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_EXIT)
                .putExtra("com.google.android.location.intent.extra.triggering_location", location)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences);
        Robolectric.buildIntentService(ICGeofenceTransitionsIntentService.class, transition).handleIntent();

        assertTrue(sdk.await(() -> sdk.jsReceived("Welcome")));
        assertTrue(sdk.server.received("getWFLocationRule").get(0).contains("\"latitude\":37.5"));
    }
}
