/*
 * Tests the React Native login module against the local sign-in server under Robolectric. setUp
 * resets the server's static flags and request log, builds the module through its package, makes a
 * resumed activity the current one, calls init with the client values and clears any session.
 * Login tests take the activity the SDK started for result from that host, drive its web view by
 * calling the web view client's URL hook directly, and hand the finished activity's result back
 * through SdkSession.onActivityResult. TestPromise records each outcome, and await runs the main
 * looper until it arrives.
 */
package com.quasara.point.paycologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.pridalio.android.paycologin.Environment;
import com.pridalio.android.paycologin.ResourceIds;
import com.pridalio.android.paycologin.SdkSession;
import com.pridalio.android.paycologin.auth.AuthConfigs;
import com.pridalio.android.paycologin.auth.AuthSession;
import com.pridalio.android.paycologin.auth.PaycoLoginAuthWebViewActivity;
import com.pridalio.android.paycologin.helper.NetworkUtils;
import com.pridalio.android.paycologin.response.AuthResponse;
import com.pridalio.android.paycologin.storage.PreferenceStore;
import com.quasara.point.stubs.SignInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaycoLoginTest {
    /**
     * The intent action the SDK launches when the provider's app resolves; installProviderApp
     * registers a match for it.
     */
    private static final String PROVIDER_ACTION = "com.nhnent.payapp.action.AUTH_LOGIN";

    /**
     * Keeps the last resolved value, or the rejection code without its message; settled turns true
     * on either one and is what tests poll for outcomes that arrive later.
     */
    static final class TestPromise implements Promise {
        Object value;
        String rejected;
        boolean settled;

        @Override
        public void resolve(Object value) {
            this.value = value;
            settled = true;
        }

        @Override
        public void reject(String code, String message) {
            rejected = code;
            settled = true;
        }
    }

    private Application app;
    private Activity host;
    private PaycoLoginModule module;

    @Before
    public void setUp() throws Exception {
        // The server's flags and request log are static, so each is reset here to keep one test's
        // settings and requests out of the next.
        SignInServer.start();
        SignInServer.consentRequired = false;
        SignInServer.tokenRefused = false;
        SignInServer.requests.clear();
        app = RuntimeEnvironment.getApplication();
        ReactApplicationContext context = new ReactApplicationContext(app);
        // Takes the first module the package creates; the cast fails if another module comes
        // first.
        module = (PaycoLoginModule) new PaycoPackage().createNativeModules(context).get(0);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        context.setCurrentActivity(host);
        JavaOnlyMap params = new JavaOnlyMap();
        params.put("serviceProviderCode", "POINT");
        params.put("clientId", "point-client");
        params.put("clientSecret", "point-secret");
        params.put("appName", "Point");
        module.init(params);
        // Cleared after init so every test starts with no saved token or member id.
        AuthSession.clearSession();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        boolean finished = false;
        // The condition is tested before each pass, at most 500 times; each failed test idles the
        // main looper and sleeps 10 ms of real time for the SDK's network threads, so failure
        // comes after about 5 s. The assignment inside the loop test keeps the last result for the
        // assert.
        for (int i = 0; i < 500 && !(finished = done.getAsBoolean()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("timed out", finished);
    }

    /** Opens the auth web view activity the SDK asked for and waits until its page is loaded. */
    private static PaycoLoginAuthWebViewActivity openWebView(Intent intent) throws InterruptedException {
        // setup takes the activity through create, start and resume; the page is not loaded at
        // once, so the method waits until the web view reports a loaded URL.
        PaycoLoginAuthWebViewActivity activity = Robolectric.buildActivity(PaycoLoginAuthWebViewActivity.class, intent)
                .setup().get();
        WebView webView = activity.findViewById(ResourceIds.ViewIds.com_pridalio_android_paycologin_auth_webview);
        await(() -> shadowOf(webView).getLastLoadedUrl() != null);
        return activity;
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(ResourceIds.ViewIds.com_pridalio_android_paycologin_auth_webview);
    }

    /** The host activity's result goes to the SDK as MainActivity.onActivityResult hands it on. */
    private void returnResult(int requestCode, Activity finished) {
        // Requires the activity to be finishing and a login listener to be registered, then passes
        // the request code, result code and result intent on as the host's onActivityResult would.
        ShadowActivity shadow = shadowOf(finished);
        assertTrue(finished.isFinishing());
        assertNotNull(SdkSession.loginListener);
        SdkSession.onActivityResult(host, requestCode, shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void g1InitConfiguresTheSdk() {
        assertEquals("point-client", AuthConfigs.getClientId());
        assertEquals("POINT", AuthConfigs.getServiceId());
        assertEquals(Environment.ALPHA, AuthConfigs.getEnvironment());
        assertNotNull(AuthSession.getAppContext());
    }

    @Test
    public void g2LoginThroughTheAuthWebView() throws Exception {
        TestPromise promise = new TestPromise();
        module.login(promise);
        // login must have started an activity for result on the host; this takes that intent and
        // its request code.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        PaycoLoginAuthWebViewActivity auth = openWebView(started.intent);
        assertTrue(shadowOf(webView(auth)).getLastLoadedUrl().startsWith(
                "https://alpha-id.payco.com/oauth2.0/authorize?serviceProviderCode=POINT&response_type=code"));

        WebViewClient client = shadowOf(webView(auth)).getWebViewClient();
        // The callback carries code c1 and a URL-encoded serviceExtra that decodes to {"k":"v"};
        // the asserts below expect the token and member id the server returns for c1, and that
        // extra kept as the session's extra info.
        client.shouldOverrideUrlLoading(webView(auth), "https://payco/oauth2.0/appCallback?code=c1&serviceExtra=%7B%22k%22%3A%22v%22%7D");
        await(auth::isFinishing);
        returnResult(started.requestCode, auth);

        assertEquals("token-c1", promise.value);
        assertEquals("token-c1", AuthSession.getAccessToken());
        assertEquals("member-c1", AuthSession.getId());
        assertEquals("{\"k\":\"v\"}", AuthSession.getExtraInfo());
        // The client secret given to init must reach the server in the token request.
        assertTrue(SignInServer.requests.toString().contains("client_secret=point-secret"));
    }

    @Test
    public void g2TokenCallAnsweredWithAnHttpErrorFailsTheLogin() throws Exception {
        // With the token call refused, login must reject with code -900 and leave the session with
        // an empty token.
        SignInServer.tokenRefused = true;
        TestPromise promise = new TestPromise();
        module.login(promise);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        PaycoLoginAuthWebViewActivity auth = openWebView(started.intent);
        shadowOf(webView(auth)).getWebViewClient()
                .shouldOverrideUrlLoading(webView(auth), "https://payco/oauth2.0/appCallback?code=c2");
        await(auth::isFinishing);
        returnResult(started.requestCode, auth);

        assertEquals("-900", promise.rejected);
        assertEquals("", AuthSession.getAccessToken());
    }

    /** Makes the provider's app resolvable and starts the login: the SDK starts that app. */
    private ShadowActivity.IntentForResult loginThroughProviderApp(TestPromise promise) {
        // The app is made resolvable before login, so the SDK takes the provider-app path instead
        // of the web view.
        installProviderApp(app);
        module.login(promise);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(PROVIDER_ACTION, started.intent.getAction());
        assertEquals("point-client", started.intent.getStringExtra("clientId"));
        return started;
    }

    /** The provider's app, installed: its login action resolves. */
    public static void installProviderApp(Application app) {
        // Registered for an intent with only the action set, so it matches the SDK's launch intent
        // by action.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.nhnent.payapp";
        info.activityInfo.name = "LoginActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(PROVIDER_ACTION), info);
    }

    /** What the provider's app hands back after its login. */
    public static Intent providerReply(String onetimeCode) {
        // The extras repeat the values setUp gave to init.
        return new Intent().putExtra("serviceProviderCode", "POINT").putExtra("onetimeCode", onetimeCode)
                .putExtra("id", "member").putExtra("clientId", "point-client")
                .putExtra("clientPackageName", "com.quasara.point").putExtra("appName", "Point");
    }

    @Test
    public void g3LoginThroughTheProviderApp() throws Exception {
        PreferenceStore.getInstance().getCache().remove("third_party"); // cached once the first login asked
        TestPromise promise = new TestPromise();
        ShadowActivity.IntentForResult started = loginThroughProviderApp(promise);
        // No web view is involved: the provider reply goes straight to onActivityResult as that
        // app's result, and its one-time code o3 must be exchanged with the server as JSON along
        // with the client id.
        SdkSession.onActivityResult(host, started.requestCode, 49948, providerReply("o3"));
        await(() -> promise.settled);

        assertEquals("token-o3", promise.value);
        assertEquals("member-o3", AuthSession.getId());
        assertTrue(SignInServer.requests.toString().contains("\"onetimeCode\":\"o3\""));
        assertTrue(SignInServer.requests.toString().contains("\"serviceClientId\":\"point-client\""));
    }

    @Test
    public void g4ConsentPageWhenTheServerAsks() throws Exception {
        SignInServer.consentRequired = true;
        TestPromise promise = new TestPromise();
        ShadowActivity.IntentForResult started = loginThroughProviderApp(promise);
        SdkSession.onActivityResult(host, started.requestCode, 49948, providerReply("o4"));
        // A one-element array lets the polling lambda keep the consent page intent, which the SDK
        // starts for result on the host only after the exchange answers that consent is needed.
        ShadowActivity.IntentForResult[] agreement = new ShadowActivity.IntentForResult[1];
        await(() -> (agreement[0] = shadowOf(host).getNextStartedActivityForResult()) != null);

        PaycoLoginAuthWebViewActivity page = openWebView(agreement[0].intent);
        assertTrue(shadowOf(webView(page)).getLastLoadedUrl().contains("token=provision-o4"));
        // Turned off before the callback so the server's next answer completes the login with a
        // token.
        SignInServer.consentRequired = false;
        shadowOf(webView(page)).getWebViewClient()
                .shouldOverrideUrlLoading(webView(page), "https://payco/agreement/appCallback?serviceExtra=agreed");
        // Called without waiting, so the agreement callback must finish the page at once for
        // returnResult's isFinishing check to hold.
        returnResult(agreement[0].requestCode, page);
        await(() -> promise.settled);

        assertEquals("token-o4", promise.value);
        assertEquals("agreed", AuthSession.getExtraInfo());
    }

    @Test
    public void g5LogoutClearsTheSession() throws Exception {
        // Logout must send the saved token to the server, resolve true and empty the session
        // token.
        AuthSession.saveSession("token-5", 3600, "member-5");
        TestPromise promise = new TestPromise();
        module.logout(promise);
        await(() -> promise.settled);

        assertEquals(true, promise.value);
        assertEquals("", AuthSession.getAccessToken());
        assertTrue(SignInServer.requests.toString().contains("token=token-5"));
    }

    @Test
    public void g6TokenAndMemberIdReadBack() {
        AuthSession.saveSession("token-6", 3600, "member-6");
        TestPromise token = new TestPromise();
        TestPromise memberId = new TestPromise();
        // Neither getter is awaited, so both must resolve before returning.
        module.getAccessToken(token);
        module.getMemberId(memberId);

        assertEquals("token-6", token.value);
        assertEquals("member-6", memberId.value);
    }

    /** An SMS-DELIVER PDU in UCS-2 from the given sender. */
    private static byte[] smsPdu(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre
        pdu.write(0x04); // SMS-DELIVER
        // The address length is the digit count, 11 or 8 in these tests, not the byte count.
        pdu.write(sender.length());
        pdu.write(0x81);
        String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0x00); // protocol
        pdu.write(0x08); // UCS-2
        pdu.writeBytes(new byte[]{0x62, 0x21, 0x21, 0x21, 0x00, 0x00, 0x00});
        // The length byte counts body bytes: UTF-16BE takes two per character here, so the
        // 21-character text holding code 123456 gives 42.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.writeBytes(body);
        return pdu.toByteArray();
    }

    @Test
    public void g7PhoneNumberAndSmsCodeFillTheAuthPage() throws Exception {
        // Set before login; the phone number request below expects this line number back.
        shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setLine1Number("+821012345678");
        shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setNetworkOperatorName("KT");
        module.login(new TestPromise());
        PaycoLoginAuthWebViewActivity auth = openWebView(shadowOf(host).getNextStartedActivityForResult().intent);
        WebView view = webView(auth);
        WebViewClient client = shadowOf(view).getWebViewClient();
        String authPage = shadowOf(view).getLastLoadedUrl();

        // After a request for SMS info, an SMS from another sender must leave the page untouched,
        // so the last loaded URL is still the auth page.
        client.shouldOverrideUrlLoading(view, "payco://getPaycoSmsAuthInfo?callback=fillSmsInfo");
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsPdu("01099998888", "[PAYCO] 인증번호 [654321]")}));
        ShadowLooper.idleMainLooper();
        assertEquals(authPage, shadowOf(view).getLastLoadedUrl());

        client.shouldOverrideUrlLoading(view, "payco://getPaycoSmsAuthInfo?callback=fillSmsInfo");
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsPdu("15446891", "[PAYCO] 인증번호 [123456]")});
        app.sendBroadcast(sms);
        ShadowLooper.idleMainLooper();
        // An SMS from 15446891 is accepted, and the code 123456 from its text is passed to the
        // callback named in the request.
        assertEquals("javascript:fillSmsInfo(\"0\", \"123456\");", shadowOf(view).getLastLoadedUrl());

        view.loadUrl(authPage); // a javascript: URL leaves a real WebView on its page; the shadow's URL moves
        client.shouldOverrideUrlLoading(view, "payco://getPhoneNumber?callback=fillPhoneNumber");
        assertEquals("javascript:fillPhoneNumber(\"0\", \"+821012345678\");", shadowOf(view).getLastLoadedUrl());

        view.loadUrl(authPage);
        client.shouldOverrideUrlLoading(view, "payco://getPaycoSmsAuthInfo?callback=fillSmsInfo");
        // One broadcast holds two PDUs whose texts only hold the code 246802 when joined, so the
        // assert shows the parts are read together.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus",
                new Object[]{smsPdu("15446891", "[PAYCO] 인증번호 [24"), smsPdu("15446891", "6802]")}));
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:fillSmsInfo(\"0\", \"246802\");", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void logoutReplyWithoutDataParses() throws Exception {
        // A reply without a data object must still parse, giving a data field whose loginStatus is
        // empty.
        AuthResponse reply = new AuthResponse(new JSONObject("{\"rtn_cd\":\"-1\",\"rtn_msg\":\"error\"}"));
        assertEquals("-1", reply.code);
        assertEquals("", reply.data.loginStatus);
    }

    @Test
    public void networkErrorDialogShowsAgainAfterItsActivityWasDestroyed() {
        // The first dialog belongs to an activity destroyed before the second call; showing the
        // dialog for host must then create a new dialog rather than keep the lost one.
        ActivityController<Activity> rotated = Robolectric.buildActivity(Activity.class).setup();
        NetworkUtils.showNetworkErrorDialog(rotated.get());
        AlertDialog lost = ShadowAlertDialog.getLatestAlertDialog();
        rotated.destroy();
        NetworkUtils.showNetworkErrorDialog(host);
        assertNotSame(lost, ShadowAlertDialog.getLatestAlertDialog());
    }
}
