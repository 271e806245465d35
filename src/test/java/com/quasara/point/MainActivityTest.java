/*
 * Boots MainActivity under Robolectric from the launcher intent or a deep link and checks what the
 * app wires up: runtime receivers, the splash, its React native modules and the ICignal services.
 * It also checks how links, date picking, permission and login results, and geofence tasks reach
 * JavaScript. Each test gets a new SdkHarness, with READ_PHONE_STATE granted and the splash
 * reference cleared. Timed checks poll with sdk.await, which returns false on timeout: positive
 * checks wrap it in assertTrue, and checks that nothing happens use assertFalse with a 1500 ms
 * window.
 */
package com.quasara.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.meltara.device.geofenceservice.ICGeofenceService;
import com.meltara.icignalmain.ICMessengerService;
import com.quasara.point.PackageModule.PackageModule;
import com.quasara.point.ace.AceReactModule;
import com.quasara.point.customIntent.IntentReactModule;
import com.quasara.point.datepicker.QuasaraDatePickerDialogModule;
import com.quasara.point.icignal.ICignalReactModule;
import com.quasara.point.icignal.SdkHarness;
import com.quasara.point.icignal.ShadowServiceHost;
import com.quasara.point.paycologin.PaycoLoginModule;
import com.quasara.point.paycologin.PaycoLoginTest;
import com.quasara.point.permissiondialog.PermissionDialogModule;
import com.quasara.point.push.TmsReactModule;
import com.quasara.point.splashscreen.RCTSplashScreenModule;
import com.quasara.point.splashscreen.SplashScreen;
import com.quasara.point.stubs.SignInServer;
import com.quasara.point.xecureappshield.XcureAppShieldReactModule;
import com.pridalio.android.paycologin.SdkSession;

import io.rumors.reactnativesettings.receivers.AirplaneModeReceiver;
import io.rumors.reactnativesettings.receivers.GpsLocationReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** The app as Robolectric creates it from the manifest: MainApplication and MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceHost.class)
public class MainActivityTest {
    private Application app;
    private SdkHarness sdk;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        sdk = new SdkHarness();
        // Cleared so that a splash left by an earlier test is not taken for this test's splash.
        SplashScreen.instance = null;
    }

    @After
    public void tearDown() {
        // Throws if SplashScreen.instance is still null; every test here starts the activity
        // first.
        SplashScreen.instance.dialog.hide();
        sdk.close();
    }

    private MainActivity start(Intent intent) {
        // setup() runs create, start and resume and makes the window visible; the controller is
        // kept for the later pause, newIntent and destroy steps.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    private <T extends NativeModule> T module(Class<T> moduleClass) {
        // Reads from the latest controller, so start must be called first.
        return controller.get().getReactApplicationContext().getNativeModule(moduleClass);
    }

    private static List<String> emitted(String event) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RCTNativeAppEventEmitter")) {
            // ShadowLog keeps every emit of the test, so counts include earlier events; the prefix
            // also matches longer event names that begin with the same text.
            if (item.msg.startsWith("emit [" + event)) {
                found.add(item.msg);
            }
        }
        return found;
    }

    @Test
    public void a1StartShowsTheSplashStartsTheLocationSdkAndDestroyStopsIt() {
        MainActivity activity = start(app.getPackageManager().getLaunchIntentForPackage("com.quasara.point"));

        List<Class<?>> receivers = new ArrayList<>();
        // Only receivers registered at runtime appear here, not those declared in the manifest.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            receivers.add(wrapper.getBroadcastReceiver().getClass());
        }
        assertTrue(receivers.contains(GpsLocationReceiver.class));
        assertTrue(receivers.contains(AirplaneModeReceiver.class));

        assertTrue(SplashScreen.instance.dialog.isShowing());
        ImageView frame = SplashScreen.instance.dialog.findViewById(R.id.changeImg);
        // Polled until the splash's changeImg view gets a drawable.
        assertTrue(sdk.await(() -> frame.getDrawable() != null));

        ReactApplicationContext context = activity.getReactApplicationContext();
        for (Class<? extends NativeModule> moduleClass : List.of(PackageModule.class, RCTSplashScreenModule.class,
                TmsReactModule.class, IntentReactModule.class, ICignalReactModule.class, AceReactModule.class,
                XcureAppShieldReactModule.class, QuasaraDatePickerDialogModule.class, PermissionDialogModule.class,
                PaycoLoginModule.class)) {
            // The simple name, given as the message, shows which module is missing.
            assertNotNull(moduleClass.getSimpleName(), context.getNativeModule(moduleClass));
        }

        // Requires both the running messenger service and its getPreferences request before
        // shutdown.
        assertTrue(sdk.await(() -> ShadowServiceHost.isRunning(ICMessengerService.class)
                && !sdk.server.received("getPreferences").isEmpty()));
        controller.pause().stop().destroy();
        // Polled rather than checked once, since the service may stop after destroy returns.
        assertTrue(sdk.await(() -> !ShadowServiceHost.isRunning(ICMessengerService.class)));
    }

    @Test
    public void a3LinksReachJsAsCustomUrl() {
        start(link("maeildo://event?id=7"));
        module(IntentReactModule.class).ready();
        assertTrue(sdk.await(() -> emitted("CustomUrl").contains("emit [CustomUrl, {scheme=maeildo, host=event, data={id=7}}]")));

        controller.pause().newIntent(link("maeildo://coupon?no=3"));
        // A link delivered while paused is held back: there is no second emit within 1500 ms, and
        // it arrives after resume.
        assertFalse(sdk.await(() -> emitted("CustomUrl").size() > 1, 1500));
        controller.resume();
        assertTrue(sdk.await(() -> emitted("CustomUrl").contains("emit [CustomUrl, {scheme=maeildo, host=coupon, data={no=3}}]")));

        // An intent with no action is passed over.
        controller.pause().newIntent(new Intent()).resume();
        // Still only two emits after the intent with no action.
        assertFalse(sdk.await(() -> emitted("CustomUrl").size() > 2, 1500));
    }

    @Test
    public void a3AViewIntentWithoutDataIsPassedOver() {
        // Only checks that a VIEW intent with no Uri starts without throwing.
        assertNotNull(start(new Intent(Intent.ACTION_VIEW)));
    }

    @Test
    public void a6DatePickerReportsTheDateSetAndTheDismissal() {
        start(app.getPackageManager().getLaunchIntentForPackage("com.quasara.point"));
        Calendar date = Calendar.getInstance();
        // Calendar months count from 0, so MARCH is 2, the month value the result reports.
        date.set(2024, Calendar.MARCH, 15);
        JavaOnlyMap options = new JavaOnlyMap();
        // The date goes in as epoch milliseconds in a double, the number type a JS map carries.
        options.putDouble("date", date.getTimeInMillis());
        options.putString("mode", "spinner");
        Object[] result = new Object[1];
        module(QuasaraDatePickerDialogModule.class).open(options, value -> result[0] = value);
        // Not asserted: the cast below fails if no DatePickerDialog appeared.
        sdk.await(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(2024, dialog.getDatePicker().getYear());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(sdk.await(() -> result[0] != null));
        // The positive button gives dateSetAction with the year, the zero-based month and the day
        // as Integers.
        assertEquals(Map.of("action", "dateSetAction", "year", 2024, "month", 2, "day", 15), result[0]);

        result[0] = null;
        // Null options still open a dialog, and cancelling it reports dismissedAction with no
        // date.
        module(QuasaraDatePickerDialogModule.class).open(null, value -> result[0] = value);
        // Waits for a dialog other than the first one.
        sdk.await(() -> ShadowDialog.getLatestDialog() != dialog);
        ShadowDialog.getLatestDialog().cancel();
        assertTrue(sdk.await(() -> result[0] != null));
        assertEquals(Map.of("action", "dismissedAction"), result[0]);
    }

    @Test
    public void a7ResultsReachThePermissionsPackageAndAWaitingLogin() throws Exception {
        MainActivity activity = start(app.getPackageManager().getLaunchIntentForPackage("com.quasara.point"));
        // Request code 5 and grant result 0 (PERMISSION_GRANTED) must be logged under
        // RNPermissions as the text of the arrays.
        activity.onRequestPermissionsResult(5, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        assertEquals("5 [android.permission.READ_PHONE_STATE] [0]", ShadowLog.getLogsForTag("RNPermissions").get(0).msg);

        SignInServer.start();
        SignInServer.consentRequired = false;
        JavaOnlyMap params = new JavaOnlyMap();
        params.put("serviceProviderCode", "POINT");
        params.put("clientId", "point-client");
        params.put("clientSecret", "point-secret");
        params.put("appName", "Point");
        module(PaycoLoginModule.class).init(params);
        // With the provider app installed, login starts an activity for result, which the next
        // line reads back.
        PaycoLoginTest.installProviderApp(app);
        Object[] token = new Object[1];
        module(PaycoLoginModule.class).login(value -> token[0] = value);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent reply = PaycoLoginTest.providerReply("o7");
        // The reply comes back through the activity under code 49948 and completes the waiting
        // login with token-o7.
        shadowOf(activity).receiveResult(started.intent, 49948, reply);
        assertTrue(sdk.await(() -> token[0] != null));
        assertEquals("token-o7", token[0]);
        // Delivering the result clears the static login listener.
        assertNull(SdkSession.loginListener);

        // With no login waiting, a result is not handed on.
        int requests = SignInServer.requests.size();
        shadowOf(activity).receiveResult(started.intent, 49948, reply);
        // Replaying the same result with no listener waiting must send no new sign-in request
        // within 1500 ms.
        assertFalse(sdk.await(() -> SignInServer.requests.size() > requests, 1500));
    }

    @Test
    public void l3TaskMessageWaitsForTheNextResume() {
        sdk.allowLocation();
        sdk.server.reply("getPreferences", SdkHarness.PREFERENCES_ON);
        // One radial location, radius 200, at 37.5, 127.0, with task T1 queued as TASK_WELCOME.
        sdk.server.reply("getWFLocationRule", SdkHarness.rule("OUTDOOR", "\"locationList\":[{\"locationId\":\"L1\","
                + "\"type\":\"RADIAL\",\"radius\":200,\"latitudes\":\"37.5\",\"longitudes\":\"127.0\"}]"));
        sdk.server.task("T1", SdkHarness.TASK_WELCOME);
        start(app.getPackageManager().getLaunchIntentForPackage("com.quasara.point"));
        module(ICignalReactModule.class).setAllServiceAlarm(true);
        module(ICignalReactModule.class).ready();
        // The geofence service must be running before the activity is paused.
        assertTrue(sdk.await(() -> ShadowServiceHost.isRunning(ICGeofenceService.class)));

        controller.pause();
        sdk.leaveGeofenceAt(37.5, 127.0);
        // While paused, the event is parked in the static MainActivity.pendingEvent instead of
        // being sent to JS.
        assertTrue(sdk.await(() -> MainActivity.pendingEvent != null));
        assertFalse(sdk.jsReceived("Welcome"));

        controller.resume();
        // Checked without polling: resume takes pendingEvent at once, and JS then receives
        // Welcome.
        assertNull(MainActivity.pendingEvent);
        assertTrue(sdk.await(() -> sdk.jsReceived("Welcome")));
    }

    @Test
    public void l3NetworkFixAsksForTheRulesAtItsPointAndTheAppStops() {
        sdk.allowLocation();
        sdk.server.reply("getPreferences", SdkHarness.PREFERENCES_ON);
        start(app.getPackageManager().getLaunchIntentForPackage("com.quasara.point"));
        module(ICignalReactModule.class).setAllServiceAlarm(true);
        assertTrue(sdk.await(() -> ShadowServiceHost.isRunning(ICGeofenceService.class)));

        // The network provider's fix, as the device delivers it.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(37.6);
        fix.setLongitude(127.1);
        fix.setAccuracy(10);
        // Fed through the shadow LocationManager, so the app's location listeners receive it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // A rule request must carry these coordinates in its JSON body.
        assertTrue(sdk.await(() -> sdk.server.received("getWFLocationRule").stream()
                .anyMatch(request -> request.contains("\"latitude\":37.6,\"longitude\":127.1"))));

        controller.pause().stop().destroy();
        // The device then ends the services that the stopped chain still held.
        ShadowServiceHost.stopAll();
        // Checked once, right after stopAll, with no polling.
        assertFalse(ShadowServiceHost.isRunning(ICGeofenceService.class));
    }
}
