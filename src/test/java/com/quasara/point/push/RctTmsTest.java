/*
 * Runs the push module and the push SDK under Robolectric with ShadowServiceHost. setUp starts
 * TmsPushServer, clears three SDK singletons by reflection, fixes ANDROID_ID and launches
 * MainActivity, so the TmsReactModule under test is the one that activity's React context holds.
 * Asynchronous calls settle into AtomicReference callbacks: await polls them, while waitFor
 * advances the main looper until a supplier yields a value. push feeds FCM data messages to a new
 * FCMPushService, and posted and emitted read back the resulting notifications and the
 * RCTNativeAppEventEmitter log lines. The later tests drive SDK classes directly: slide, animated
 * and MQTT services, connectivity, properties, layouts, APIManager and log collection.
 */
package com.quasara.point.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.quasara.point.MainActivity;
import com.quasara.point.customIntent.IntentReactModule;
import com.quasara.point.icignal.SdkHarness;
import com.quasara.point.icignal.ShadowServiceHost;
import com.quasara.point.splashscreen.SplashScreen;
import com.tms.sdk.api.APIManager;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.TMSUtil;
import com.tms.sdk.db.TMSDB;
import com.tms.sdk.TMS;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.tms.sdk.DefaultDialog;
import com.tms.sdk.push.FCMPushService;
import com.tms.sdk.push.NotificationAnimatedService;
import com.tms.sdk.common.util.NotificationUtil;
import com.tms.sdk.common.util.PhoneState;
import com.tms.sdk.common.util.ProPertiesFileUtil;
import com.tms.sdk.view.RoundedLinearLayout;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.Supplier;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import com.quasara.point.stubs.TmsPushServer;

import com.facebook.react.bridge.JavaOnlyMap;
import com.quasara.point.util.JsonConverter;
import org.json.JSONArray;
import android.os.PowerManager;
import com.tms.sdk.api.QueueManager;
import com.tms.sdk.push.NotificationSlideService;
import com.tms.sdk.push.mqtt.MQTTBinder;
import com.tms.sdk.push.mqtt.MQTTService;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceHost.class)
public class RctTmsTest {
    Application app;
    SdkHarness sdk;
    /**
     * Kept so that a test can pause the same activity, deliver a new intent and resume it, as the
     * link test does.
     */
    ActivityController<MainActivity> controller;
    TmsReactModule rctTms;

    @Before
    public void setUp() throws Exception {
        // Started at the head of every test; its requests list is how the tests see which calls
        // reached the server.
        TmsPushServer.start(); 
        // The SDK keeps its singletons across tests in this JVM; each test starts from a new app.
        for (Object[] single : new Object[][] {{APIManager.class, "instance"}, {TMS.class, "inst"}, {TMSDB.class, "instance"}}) {
            // Each pair names a class and its static field; because the field is static, set
            // ignores the null target, and setAccessible lets a private field be written.
            Field f = ((Class<?>) single[0]).getDeclaredField((String) single[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID, so that anything the SDK derives from the device id is the same in
        // every test.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // The harness puts back the location SDK's singletons that the app's start makes.
        sdk = new SdkHarness();
        // tearDown dereferences SplashScreen.instance.dialog, so it relies on the activity's start
        // below making a new SplashScreen.
        SplashScreen.instance = null;
        // The app's start: RctTms is the module that MainActivity's React host made.
        controller = Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage("com.quasara.point")).setup();
        rctTms = controller.get().getReactApplicationContext().getNativeModule(TmsReactModule.class);
    }

    @After
    public void tearDown() {
        // Hides the splash dialog that the activity's start showed, before the harness is closed.
        SplashScreen.instance.dialog.hide();
        sdk.close();
    }

    /**
     * Polls up to 200 times with 25 ms sleeps, about 5 seconds, and idles the main looper each
     * round so callbacks posted to it run. A callback that passes null cannot be told apart from
     * one that never fired: both fail the assertion.
     */
    static Object await(AtomicReference<Object> result) throws InterruptedException {
        for (int i = 0; i < 200 && result.get() == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("the promise settles", result.get());
        return result.get();
    }

    /**
     * Runs the module's deviceCert and returns the settled value as a map; the cast fails if the
     * callback passes anything else.
     */
    Map<?, ?> deviceCert() throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        rctTms.deviceCert(result::set);
        return (Map<?, ?>) await(result);
    }

    @Test
    public void deviceCertRegistersAtTheServerAndResolvesTheReply() throws Exception {
        Map<?, ?> reply = deviceCert();

        assertEquals("000", reply.get("code"));
        assertEquals("stub-user-1", reply.get("appUserId"));
        assertTrue(TmsPushServer.requests.contains("deviceCert.m"));
        // After the certificate, registration_id reads as an empty string, while the user id,
        // encryption key, licence flag and status hold the values expected from TmsPushServer's
        // reply.
        assertEquals("", DataKeyUtil.getDBKey(app, "registration_id"));
        assertEquals("stub-user-1", TMSUtil.getAppUserId(app));
        assertEquals("stub-enc-key-0001", TMSUtil.getEncKey(app));
        assertEquals("E", TMSUtil.getLicenseFlag(app));
        assertEquals("devicecert_complete", TMSUtil.getDeviceCertStatus(app));
    }

    @Test
    public void callsAfterDeviceCertAreRefusedByTheLicence() throws Exception {
        deviceCert();
        // Cleared so that the final check sees only requests made by the four calls below.
        TmsPushServer.requests.clear();

        AtomicReference<Object> login = new AtomicReference<>();
        rctTms.loginWithCustId("user1", null, login::set);
        // Each refused call settles with the code 907, except logout, which settles with true.
        assertEquals("907", ((Map<?, ?>) await(login)).get("code"));

        AtomicReference<Object> logout = new AtomicReference<>();
        rctTms.logout(logout::set);
        assertEquals(true, await(logout));

        AtomicReference<Object> setConfig = new AtomicReference<>();
        rctTms.setConfigWithNotiFlag(true, false, setConfig::set);
        assertEquals("907", ((Map<?, ?>) await(setConfig)).get("code"));

        AtomicReference<Object> readMsg = new AtomicReference<>();
        rctTms.sendReadMsgEventWithMsgId("m1", readMsg::set);
        assertEquals("907", ((Map<?, ?>) await(readMsg)).get("code"));

        assertTrue("nothing passes the licence check", TmsPushServer.requests.isEmpty());
    }

    /**
     * Builds an FCM data message from alternating keys and values and passes it straight to
     * onMessageReceived on a newly created FCMPushService. An odd count of arguments throws
     * ArrayIndexOutOfBoundsException when the last key is read.
     */
    void push(String... keyValues) throws Exception {
        RemoteMessage.Builder message = new RemoteMessage.Builder("YOUR_FIREBASE_SENDER_ID@fcm.googleapis.com")
                .addData("from", "YOUR_FIREBASE_SENDER_ID");
        for (int i = 0; i < keyValues.length; i += 2) {
            message.addData(keyValues[i], keyValues[i + 1]);
        }
        Robolectric.buildService(FCMPushService.class).create().get().onMessageReceived(message.build());
    }

    /**
     * Unlike await, this advances the main looper clock by 25 ms each round, so delayed posts come
     * due. It returns null after 200 rounds instead of failing, which leaves the check to the
     * caller.
     */
    static <T> T waitFor(Supplier<T> found) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(25, java.util.concurrent.TimeUnit.MILLISECONDS);
            T value = found.get();
            if (value != null) return value;
            Thread.sleep(25);
        }
        return null;
    }

    /**
     * Matches on EXTRA_TITLE through String.valueOf, so a notification with no title compares as
     * the text "null". Gives null if no match appears within waitFor's rounds.
     */
    Notification posted(String title) throws InterruptedException {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return waitFor(() -> {
            for (Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
                if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) return n;
            }
            return null;
        });
    }

    /**
     * Events sent to JS are read back from the log entries under the tag RCTNativeAppEventEmitter,
     * in the order they were logged.
     */
    static List<String> emitted() {
        List<String> events = new java.util.ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RCTNativeAppEventEmitter")) {
            events.add(item.msg);
        }
        return events;
    }

    @Test
    public void pushMessagesBecomeNotificationsAndReachJs() throws Exception {
        deviceCert();

        // The message id goes under i; the emitted event below shows it reaching JS as
        // msgId=msg-text.
        push("i", "msg-text", "t", "T", "notiTitle", "Hello", "notiMsg", "A plain message");
        Notification text = posted("Hello");
        assertNotNull(text);
        assertEquals("A plain message", String.valueOf(text.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // A plain message gets the big-text expanded layout; adding notiImg in the next push
        // switches it to the big-picture layout.
        assertEquals(com.tms.sdk.R.layout.notification_bigtext_expanded, text.bigContentView.getLayoutId());

        push("i", "msg-picture", "t", "T", "notiTitle", "Picture", "notiMsg", "With a picture", "notiImg", TmsPushServer.IMAGE_URL);
        Notification picture = posted("Picture");
        assertNotNull(picture);
        assertEquals(com.tms.sdk.R.layout.notification_bigpicture_expanded, picture.bigContentView.getLayoutId());

        // This message has no notiTitle, so it is not looked up with posted; the loop at the end
        // checks that no notification carries its text.
        push("i", "msg-untitled", "t", "T", "notiMsg", "No title");

        // A conversation ("C") message shares its picture through the app's file provider.
        push("i", "msg-chat", "t", "T", "notiTitle", "Chat", "notiMsg", "A conversation", "notiImg", TmsPushServer.IMAGE_URL, "style", "C");
        Notification chat = posted("Chat");
        assertNotNull(chat);
        NotificationCompat.MessagingStyle conversation = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(chat);
        assertEquals("content://com.quasara.point.tms.provider/image/bigPicture.png", String.valueOf(conversation.getMessages().get(0).getDataUri()));
        assertEquals("A conversation", String.valueOf(conversation.getMessages().get(1).getText()));

        // After ready() the looper is advanced four seconds in one-second steps. The log then
        // holds one event per push, four in all, in the order sent: text, picture, untitled, chat.
        rctTms.ready();
        for (int i = 0; i < 4; i++) {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        }
        List<String> events = emitted();
        assertEquals(4, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("emit [PushNotification, {msgId=msg-text, notiTitle=Hello, notiMsg=A plain message"));
        assertTrue(events.get(2), events.get(2).contains("msgId=msg-untitled"));
        assertTrue(events.get(3), events.get(3).contains("msgId=msg-chat"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // EXTRA_TEXT is compared instead of the title, since the untitled message has only
        // notiMsg.
        for (Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
            assertTrue("a message without a title posts nothing", !"No title".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))));
        }
    }

    @Test
    public void aClickOpensTheAppWithItsLinkAndThePopupShowsTheMessage() throws Exception {
        deviceCert();

        // The popup activity comes from the app's tms.properties.
        push("i", "msg-link", "t", "T", "notiTitle", "Linked", "notiMsg", "Opens a page", "d", "{\"l\":\"maeildo://event?id=81\"}");
        Notification linked = posted("Linked");
        // The popup's start is the next activity Robolectric recorded, and it is taken before the
        // click so that it is not mistaken for the app's launch.
        Intent popup = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(DefaultDialog.class.getName(), popup.getComponent().getClassName());
        // Built from the recorded intent, so the dialog reads the same extras the SDK put into it.
        DefaultDialog dialog = Robolectric.buildActivity(DefaultDialog.class, popup).setup().get();
        assertEquals("Linked", ((android.widget.TextView) dialog.findViewById(com.tms.sdk.R.id.dialog_textview_title)).getText().toString());

        // Sending the content intent does not record the start at once, hence waitFor on the next
        // started activity.
        linked.contentIntent.send();
        Intent launch = waitFor(() -> Shadows.shadowOf(app).getNextStartedActivity());
        assertEquals("com.quasara.point.MainActivity", launch.getComponent().getClassName());
        // The running single-task activity receives it, as the device delivers it.
        controller.pause().newIntent(launch).resume();
        controller.get().getReactApplicationContext().getNativeModule(IntentReactModule.class).ready();
        assertNotNull(waitFor(() -> emitted().contains("emit [CustomUrl, {scheme=maeildo, host=event, data={id=81}}]") ? true : null));

        // Without a link, a click just opens the app.
        push("i", "msg-plain", "t", "T", "notiTitle", "Plain", "notiMsg", "No link");
        posted("Plain").contentIntent.send();
        // This push starts its popup as well, so DefaultDialog starts are skipped until the app's
        // own launch appears.
        Intent open = waitFor(() -> {
            Intent next = Shadows.shadowOf(app).getNextStartedActivity();
            return next == null || next.getComponent().getClassName().equals(DefaultDialog.class.getName()) ? null : next;
        });
        // With no link, the click opens the app with ACTION_MAIN and no data URI.
        assertEquals(Intent.ACTION_MAIN, open.getAction());
        assertEquals(null, open.getData());
    }

    // JsonConverter carries the push replies' arrays to JS and the login level's numbers from JS.
    @Test
    public void jsonArraysKeepTheirStringsNumbersAndBooleans() throws Exception {
        // The int 1 must stay an Integer and 2.5 a Double for the list comparison to hold, since
        // Integer 1 does not equal Double 1.0.
        assertEquals(List.of("a", 1, 2.5, true), JsonConverter.toWritableArray(new JSONArray("[\"a\",1,2.5,true]")));
    }

    @Test
    public void aLevelFromJsKeepsItsFractions() {
        JavaOnlyMap level = new JavaOnlyMap();
        level.putDouble("grade", 2.7);
        level.putInt("tier", 3);
        // grade must come through as 2.7 and not be cut to 2 by an int conversion, while tier
        // stays 3.
        assertEquals("{\"grade\":2.7,\"tier\":3}", JsonConverter.toJsonObject(level).toString());
    }

    // The slide notification and the MQTT channel.
    ServiceController<NotificationSlideService> slide(String action, String... urls) throws Exception {
        // Extra c carries a JSON object whose img array lists the slide URLs, for example
        // {"img":["","",url]}; an empty string is an entry with no URL.
        Intent command = new Intent(app, NotificationSlideService.class).setAction(action).putExtra("i", "msg-slide").putExtra("t", "T")
                .putExtra("notiTitle", "Slides").putExtra("notiMsg", "Pictures").putExtra("c", new JSONObject().put("img", new JSONArray(urls)).toString());
        // Each command reaches a new instance, as the previous command's stopSelf ended the last one.
        return Robolectric.buildService(NotificationSlideService.class, command).create().startCommand(0, 1);
    }

    /**
     * Finds the slide notification by its fixed NOTIFICATION_ID instead of by its title.
     */
    Notification slideShown() throws InterruptedException {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return waitFor(() -> Shadows.shadowOf(nm).getNotification(NotificationSlideService.NOTIFICATION_ID));
    }

    @Test
    public void slideButtonsStepOnFromTheSlideShown() throws Exception {
        // Two empty URLs and then a loadable one: START and two NEXT commands must arrive at the
        // third entry, the only one with a picture.
        String[] urls = {"", "", TmsPushServer.IMAGE_URL};
        slide(NotificationSlideService.ACTION_START, urls);
        slide(NotificationSlideService.ACTION_NEXT, urls);
        slide(NotificationSlideService.ACTION_NEXT, urls);
        assertNotNull("the third slide shows", slideShown());
    }

    @Test
    public void slideImagesAnsweredAfterTheServiceStoppedAreHandled() throws Exception {
        String missing = "http://tms.example/missing.png";
        AtomicReference<Object> failed = new AtomicReference<>();
        // The listener records the request for the missing URL once the SDK's queue has finished
        // it, which happens after the services below have been destroyed.
        QueueManager.getInstance().getRequestQueue().addRequestFinishedListener(request -> { if (missing.equals(request.getUrl())) failed.set(request); });
        // Destroyed straight after the command, so any image reply arrives with the service
        // already stopped.
        slide(NotificationSlideService.ACTION_START, "", missing).destroy();
        slide(NotificationSlideService.ACTION_PREV, "", missing).destroy();
        await(failed);

        slide(NotificationSlideService.ACTION_START, TmsPushServer.IMAGE_URL).destroy();
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        Notification shown = slideShown();
        assertNotNull("the loaded picture is posted", shown);
        assertEquals(com.tms.sdk.R.layout.notification_slide_expanded, shown.bigContentView.getLayoutId());
    }

    @Test
    public void aSecondMqttStartLeavesNoWakeLockHeld() {
        ShadowPowerManager power = Shadows.shadowOf(app.getSystemService(PowerManager.class));
        // The device starts non-interactive; the wake lock the first START takes is read back as
        // the latest one.
        power.setIsInteractive(false);
        ServiceController<MQTTService> mqtt = Robolectric.buildService(MQTTService.class,
                new Intent(app, MQTTService.class).putExtra(MQTTService.INTENT_ACTION, "MQTT.START")).create().startCommand(0, 1);
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        // The first lock has turned the screen on.
        power.setIsInteractive(true);
        // A second start, with startId 2, while the screen is interactive; after 31 seconds of
        // main looper time the first lock must no longer be held.
        mqtt.startCommand(0, 2);
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertTrue("the first lock is released", !first.isHeld());
    }

    @Test
    public void mqttSettingsForAnotherHostMakeANewConnection() {
        MQTTBinder binder = MQTTBinder.newInstance(app);
        binder.withInfo("stub-user-1", "tcp", "mqtt-a.example", 1883, 60);
        MQTTBinder.ConnectInfo first = binder.getChild();
        // Only the host argument differs between the two calls; getChild must then return a
        // different ConnectInfo object.
        binder.withInfo("stub-user-1", "tcp", "mqtt-b.example", 1883, 60);
        assertTrue("a new connection", first != binder.getChild());
    }

    // The push SDK's utilities and views.
    @Test
    public void consecutiveNotificationsKeepTheirOwnClickIntent() {
        Notification[] shown = new Notification[2];
        // Two notifications in a row, with ids 100 and 101; the first one's click intent must
        // still carry msg-0 and not the later message's extras.
        for (int i = 0; i < 2; i++) {
            android.os.Bundle extras = new android.os.Bundle();
            extras.putString("i", "msg-" + i);
            extras.putInt("notificationId", 100 + i);
            shown[i] = NotificationUtil.getInstance().getNotificationForTextStyle(app, extras, false, false).build();
        }
        Intent click = Shadows.shadowOf(shown[0].contentIntent).getSavedIntent();
        assertEquals("msg-0", click.getStringExtra("i"));
        // The badge type is read with 0 as the default, so a missing extra fails the check against
        // 2.
        assertEquals(2, click.getIntExtra("pushreceiver.badge.type", 0));
    }

    @Test
    public void theAnimatedServiceShowsItsTextOnTheForegroundChannel() {
        Intent start = new Intent(app, NotificationAnimatedService.class).putExtra("i", "msg-fg").putExtra("notiTitle", "Animated");
        NotificationAnimatedService service = Robolectric.buildService(NotificationAnimatedService.class, start).create().startCommand(0, 1).get();
        // The foreground notification must be posted on the NotificationRich.ID channel.
        assertEquals("NotificationRich.ID", Shadows.shadowOf(service).getLastForegroundNotification().getChannelId());
    }

    @Test
    public void aWifiOnlyDeviceWithoutWifiHasNoNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        // With no mobile network and Wi-Fi disconnected, get3GState is false and
        // checkAvailableConnection answers with the text "No Network Available".
        assertEquals(false, PhoneState.get3GState(app));
        assertEquals("No Network Available", PhoneState.checkAvailableConnection(app));
    }

    @Test
    public void tmsUtilAnswersWithoutMetaDataOrRunningTasks() {
        // With the package's meta-data removed, getNotiBackColor must give an empty string and
        // isRunnedApp false, rather than throwing.
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        assertEquals("", TMSUtil.getNotiBackColor(app));
        assertEquals(false, TMSUtil.isRunnedApp(app));
    }

    @Test
    public void concurrentPropertyLookupsAllFindTheKey() throws Exception {
        AtomicReference<Object> missed = new AtomicReference<>();
        Thread[] threads = new Thread[4];
        // Four threads each make 200 lookups of push_popup_activity. Any empty answer records its
        // iteration, so null at the end means all 800 lookups found the key.
        for (int t = 0; t < threads.length; t++) {
            threads[t] = new Thread(() -> {
                for (int i = 0; i < 200; i++) {
                    if (ProPertiesFileUtil.getString(app, "push_popup_activity").isEmpty()) missed.set(i);
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) thread.join();
        assertEquals(null, missed.get());
    }

    @Test
    public void setLanguageAppliesTheLocaleToTheAppResources() {
        PhoneState.setLanguage(app, "ko");
        // The first locale of the app's own resources must change, not just the default locale.
        assertEquals("ko", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void aRoundedLayoutRoundsItsCornersAfterAResize() {
        RoundedLinearLayout layout = new RoundedLinearLayout(app);
        layout.setBackgroundColor(Color.RED);
        Bitmap picture = null;
        // The layout is drawn at 100 px, then resized and drawn at 200 px, so a mask kept from the
        // first size would show as 100 x 100.
        for (int size : new int[] {100, 200}) {
            layout.layout(0, 0, size, size);
            picture = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            layout.draw(new Canvas(picture));
        }
        // Robolectric's canvas lists the bitmaps drawn into the picture; the last is the mask.
        assertTrue(Shadows.shadowOf(picture).getDescription().endsWith("Bitmap (200 x 200)"));
    }

    // The push API: the session clock, GET parameters, replies that are not JSON, log collection.
    @Test
    public void theSessionTimeIsWallClockTime() throws Exception {
        deviceCert();
        // pref_last_api_time is stored as a string of milliseconds; being within a minute of
        // currentTimeMillis shows that it is wall-clock time.
        long last = Long.parseLong(APIManager.getInstance(app).getPrefs().getString("pref_last_api_time"));
        assertTrue(String.valueOf(last), Math.abs(System.currentTimeMillis() - last) < 60000);
    }

    @Test
    public void getUrlSeparatesTheParameters() throws Exception {
        org.json.JSONObject params = new org.json.JSONObject().put("a", "1").put("b", "x&y");
        // The parameters are joined with & and each value is URL-encoded, so x&y becomes x%26y.
        assertEquals("http://tms.example/p?a=1&b=x%26y", APIManager.getInstance(app).getUrl(params, "http://tms.example/p"));
    }

    @Test
    public void aReplyThatIsNotJsonSettlesWithItsErrorCode() throws Exception {
        // With the server URL pointed at an image path the reply is not JSON, yet the callback
        // still fires, with code 104 and a JSON object.
        TMS.getInstance(app).setServerUrl("http://tms.example/img/");
        AtomicReference<Object> result = new AtomicReference<>();
        new com.tms.sdk.api.request.DeviceCert(app).request((code, json) -> result.set(code + " " + json));
        String reply = (String) await(result);
        assertTrue(reply, reply.startsWith("104 {"));
    }

    @Test
    public void privateLogsOfEachDayAreCollected() throws Exception {
        // day1 is two days ago in yyyyMMdd form and day2 the day after it, so both days lie in the
        // past.
        String day1 = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(System.currentTimeMillis() - 2 * 86400000L);
        String day2 = com.tms.sdk.common.util.DateUtil.getTomorrowDate(day1);
        for (String day : new String[] {day1, day2}) {
            // Three private log rows per day, at 09:00, 09:10 and 10:00.
            for (String[] row : new String[][] {{"090000", "a"}, {"091000", "b"}, {"100000", "c"}}) {
                com.tms.sdk.bean.Logs log = new com.tms.sdk.bean.Logs();
                log.date = day;
                log.time = row[0];
                log.logFlag = "P";
                log.privateLog = row[1];
                TMSDB.getInstance(app).insertLog(log);
            }
        }
        // Set to Y before getParam builds the privateLogs part.
        DataKeyUtil.setDBKey(app, "private_log_flag", "Y");
        org.json.JSONObject logs = new com.tms.sdk.api.request.CollectLog(app).getParam(day1).getJSONObject("privateLogs");
        // The rows are grouped by hour: 09 joins a and b into ab, 10 holds c, and 00 is empty.
        // Both days must give the same object.
        assertEquals("{\"00\":\"\",\"09\":\"ab\",\"10\":\"c\",\"S\":\"-1|b|\"}", logs.getJSONObject(day1).toString());
        assertEquals(logs.getJSONObject(day1).toString(), logs.getJSONObject(day2).toString());
    }
}
