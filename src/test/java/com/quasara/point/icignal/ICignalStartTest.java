package com.quasara.point.icignal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meltara.icignalmain.ICDeviceService;
import com.meltara.icignalmain.ICMainService;
import com.meltara.icignalmain.ICMessengerService;
import com.meltara.workflow.ICWorkflowService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** L1: start binds the SDK's services, stop unbinds them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowServiceHost.class)
public class ICignalStartTest {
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
    public void startBindsTheServiceChainAndStopUnbindsIt() {
        sdk.start();
        assertTrue(sdk.await(() -> ShadowServiceHost.isRunning(ICMessengerService.class)
                && ShadowServiceHost.isRunning(ICMainService.class)
                && ShadowServiceHost.isRunning(ICDeviceService.class)
                && ShadowServiceHost.isRunning(ICWorkflowService.class)));

        ICignalConfig.stop(sdk.app);
        assertTrue(sdk.await(() -> !ShadowServiceHost.isRunning(ICMessengerService.class)
                && !ShadowServiceHost.isRunning(ICMainService.class)
                && !ShadowServiceHost.isRunning(ICDeviceService.class)));
        assertFalse(ShadowServiceHost.isRunning(ICMainService.class));
    }
}
