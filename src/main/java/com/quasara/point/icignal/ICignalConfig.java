package com.quasara.point.icignal;

import android.app.Application;
import android.content.Context;

import com.meltara.callback.ResponseListener;
import com.meltara.callback.ScanListener;
import com.meltara.icignalmain.ActivityLifecycleTracker;
import com.meltara.icignalmain.MainMessenger;
import com.meltara.model.TaskMessage;
import com.quasara.point.MainActivity;

/**
 * Joins the app to the location SDK: init from MainApplication, start and stop from MainActivity.
 */
public class ICignalConfig {

    public static void init(Application application) {
        // init is called from the Application, so the messenger and the lifecycle tracker exist
        // before any activity calls start().
        MainMessenger.getInstance(application);
        new ActivityLifecycleTracker(application);
    }

    public static void start(final Context context) {
        MainMessenger mainMessenger = MainMessenger.getInstance(context);
        mainMessenger.setTaskNotifier(new ResponseListener() {
            @Override
            public void onSuccess(TaskMessage data) {
                // While MainActivity is not resumed, the message waits for its next onResume.
                if (ICignalReactModule.hasCurrentActivity()) {
                    ICignalReactModule.sendEventExtenal(data);
                } else {
                    // Only one message waits here. A second message before the next resume
                    // replaces the first.
                    MainActivity.pendingEvent = data;
                }
                // The next task is requested after success and after failure, whether or not the
                // message reached JS.
                MainMessenger.sendResumeNextTask(data);
            }

            @Override
            public void onFailure(TaskMessage data) {
                MainMessenger.sendResumeNextTask(data);
            }
        });
        // The preferences switch the sensing on or off, so the feature state is applied again
        // each time they arrive.
        mainMessenger.setPreferenceInfoResultNotifier(new ScanListener() {
            @Override
            public void onStateChanged(boolean beacon, boolean geofence, boolean wifi, boolean ultraSonic) {
                ICignalService.applyFeatureState(context);
            }

            @Override
            public void onScanStart() {
                ICignalService.applyFeatureState(context);
            }
        });
        // The notifiers are set before binding, so replies that come after the bind find them.
        mainMessenger.bindMessengerService();
    }

    public static void stop(Context context) {
        MainMessenger.getInstance(context).unbindServices();
    }
}
