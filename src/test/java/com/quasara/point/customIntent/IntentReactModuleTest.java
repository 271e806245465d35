/*
 * Checks that a link delivered before the JS side is ready is held back, then emitted once ready()
 * is called. The link's scheme, host and query parameters become a CustomUrl event, which the test
 * reads back from the Robolectric log under the emitter's tag.
 */
package com.quasara.point.customIntent;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IntentReactModuleTest {
    @Test
    public void queuedLinkIsEmittedAfterReady() {
        IntentReactModule module = (IntentReactModule) new IntentReactPackage()
                .createNativeModules(new ReactApplicationContext(RuntimeEnvironment.getApplication())).get(0);
        IntentReactModule.sendEventExtenal(new Intent(Intent.ACTION_VIEW, Uri.parse("maeildo://host?a=1&b=2")));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Two seconds of main-looper time pass without an event, so the link waits for ready().
        assertEquals(0, emitted().size());

        module.ready();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The query "a=1&b=2" arrives as the data map {a=1, b=2}.
        assertEquals(List.of("emit [CustomUrl, {scheme=maeildo, host=host, data={a=1, b=2}}]"), emitted());
    }

    /**
     * Returns the messages logged under the emitter tag, in order.
     */
    static List<String> emitted() {
        return ShadowLog.getLogsForTag("RCTNativeAppEventEmitter").stream().map(log -> log.msg).collect(Collectors.toList());
    }
}
