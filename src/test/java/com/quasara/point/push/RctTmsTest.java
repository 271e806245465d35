package com.quasara.point.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.facebook.react.bridge.ReactApplicationContext;
import com.tms.sdk.api.APIManager;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.TMSUtil;
import com.tms.sdk.db.TMSDB;
import com.tms.sdk.TMS;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stub.TmsPushServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RctTmsTest {
    Application app;
    TmsReactModule rctTms;

    @Before
    public void setUp() throws Exception {
        TmsPushServer.start();
        // The SDK keeps its singletons across tests in this JVM; each test starts from a new app.
        for (Object[] single : new Object[][] {{APIManager.class, "instance"}, {TMS.class, "inst"}, {TMSDB.class, "instance"}}) {
            Field f = ((Class<?>) single[0]).getDeclaredField((String) single[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        rctTms = (TmsReactModule) new TmsReactPackage().createNativeModules(new ReactApplicationContext(app)).get(0);
    }

    static Object await(AtomicReference<Object> result) throws InterruptedException {
        for (int i = 0; i < 200 && result.get() == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("the promise settles", result.get());
        return result.get();
    }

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
        assertEquals("", DataKeyUtil.getDBKey(app, "registration_id"));
        assertEquals("stub-user-1", TMSUtil.getAppUserId(app));
        assertEquals("stub-enc-key-0001", TMSUtil.getEncKey(app));
        assertEquals("E", TMSUtil.getLicenseFlag(app));
        assertEquals("devicecert_complete", TMSUtil.getDeviceCertStatus(app));
    }
}
