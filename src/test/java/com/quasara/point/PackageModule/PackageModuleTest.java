/*
 * Checks under Robolectric that the package module reports, through its callback, a one-element
 * list whose map holds under "KeyHash" the Base64 SHA-1 digest of the app's signing certificate
 * plus a newline. The test gives the package a made-up certificate in the shadow package manager,
 * builds the module through its package, calls getHashKey and compares the result with a digest
 * computed here.
 */
package com.quasara.point.PackageModule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PackageModuleTest {
    @Test
    public void hashKeyIsTheBase64Sha1OfTheSigningCertificate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] certificate = {1, 2, 3, 4, 5};
        SigningInfo signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(signingInfo).setSignatures(new Signature[]{new Signature(certificate)});
        PackageInfo info = app.getPackageManager().getPackageInfo("com.quasara.point", 0);
        info.signingInfo = signingInfo;
        // The signing info is set on the package info before it is installed, so the module's
        // package lookup sees this certificate.
        shadowOf(app.getPackageManager()).installPackage(info);

        // A one-slot array, because the lambda can't assign a local; the callback stores its
        // argument here.
        Object[] result = new Object[1];
        PackageModule module = (PackageModule) new PackageModulePackage()
                .createNativeModules(new ReactApplicationContext(app)).get(0);
        module.getHashKey(value -> result[0] = value);

        // The expected value ends with a newline, as the module's reported key does.
        String expected = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(certificate)) + "\n";
        List<?> keys = (List<?>) result[0];
        assertEquals(1, keys.size());
        assertEquals(expected, ((Map<?, ?>) keys.get(0)).get("KeyHash"));
    }
}
