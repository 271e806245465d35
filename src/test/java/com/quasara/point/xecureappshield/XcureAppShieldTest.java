/*
 * Checks XcureAppShieldReactModule and XecureAppShield. Dev mode set through isDevAppMode switches
 * the domain to XecureAppConfig.devDomain, and checkApp answers -100, the code both test names
 * give for the missing library, whether reached through the module's callback or called directly.
 */
package com.quasara.point.xecureappshield;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.nortevia.xas.XecureAppShield;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XcureAppShieldTest {
    @Test
    public void s1DevModeThenCheckAppResolvesTheMissingLibraryCode() throws Exception {
        XcureAppShieldReactModule module = (XcureAppShieldReactModule) new XcureAppShieldPackage()
                .createNativeModules(new ReactApplicationContext(RuntimeEnvironment.getApplication())).get(0);
        JavaOnlyMap params = new JavaOnlyMap();
        // devMode is passed as the string "true", not as a boolean.
        params.put("devMode", "true");
        module.isDevAppMode(params);
        Object[] result = new Object[1];
        module.checkApp(value -> result[0] = value);
        // Up to 500 rounds of 10 ms, about 5 seconds, for checkApp's callback to fire.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        assertEquals(-100, result[0]);
        assertEquals(XecureAppConfig.devDomain, XecureAppShield.getInstance().getXASDomain());
    }

    @Test
    public void soUpdateWithoutTheVersionAssetStillAnswersTheMissingLibraryCode() {
        XecureAppShield xas = XecureAppShield.getInstance();
        // Set up directly with the release domain, app id and version, so the answer does not
        // depend on the module's dev-mode path.
        xas.setXASContext(XecureAppConfig.XAS_DOMAIN, XecureAppConfig.appId, XecureAppConfig.appVersion, true);

        assertEquals(-100, xas.checkApp(RuntimeEnvironment.getApplication()));
    }
}
