/*
 * Counts how many of the application's activities are between resume and pause. On a resume while
 * ActionState.foreground is false, it checks whether cached preference data has aged past its
 * expiry. If it has, it flags a refresh and posts message 715101 through MainMessenger.messenger,
 * which ICMessengerService turns into preferenceCallNotifier.onReady(). Callbacks arrive only if
 * the tracker was built with the Application object.
 */
package com.meltara.icignalmain;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.meltara.log.Logger;
import com.meltara.settings.ActionState;
import com.meltara.util.ApiUtils;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "a";

    private int activityCount = 0;

    /**
     * Registration happens here, so constructing the tracker is all that is needed; any other
     * Context, such as an Activity, leaves it unregistered and every callback below silent.
     */
    public ActivityLifecycleTracker(Context context) {
        if (context instanceof Application) {
            ((Application)context).registerActivityLifecycleCallbacks(this);
        } else {
            Logger.error(TAG,"Context is not an application instance");
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.log("[onActivityCreated]");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.log("[onActivityStarted]");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        long currentTime = System.currentTimeMillis();
        activityCount++;
        // The count can drift below zero when a pause arrives without its matching resume; for
        // example -1 becomes 0 after the increment, which this branch sets to 1 so the next pause
        // brings it back to 0.
        if (activityCount <= 0) {
            Logger.log("[onActivityResumed] reset active activity count on resume.  It was " + activityCount);
            activityCount = 1;
        }

        // ActionState.foreground acts as the foreground flag here. onActivityPaused clears it when
        // the count reaches 0.
        boolean isForeground = ActionState.foreground;
        if (!isForeground) {
            Logger.log("[onActivityResumed] activity resumed isForeground");
            // A zero or negative expiry, or a negative lastUpdateTime, turns the age check off
            // entirely.
            if (ActionState.AccuracyConfig.cacheExpiryMs > 0 && ActionState.lastUpdateTime >= 0) {
                // Example: with cacheExpiryMs 60000 and lastUpdateTime 1000, a resume at 60999
                // does nothing and one at 61000 or later requests a refresh.
                if (currentTime >= (ActionState.lastUpdateTime + ActionState.AccuracyConfig.cacheExpiryMs)) {
                    sendRePreferenceCall();
                }
            }
        }

        if(ActionState.debugEnabled){
            // Runs on every resume, not only on the switch back to foreground.
            ApiUtils.exportDatabase(ActionState.AppInfo.appId,ActionState.AppInfo.databaseName);
        }
        Logger.log("[onActivityResumed] activity resumed activities: " + activityCount);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        activityCount--;
        Logger.log("[onActivityPaused] activity paused activities: " + activityCount);
        // Uses <= so a count already pushed below zero still marks background.
        if (activityCount <= 0) {
            Logger.log("[onActivityPaused] setting background mode");
            ActionState.foreground = false;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.log("[onActivityStopped]");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Logger.log("[onActivitySaveInstanceState]");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.log("[onActivityDestroyed]");
    }

    private void sendRePreferenceCall(){
        Logger.log("[sendRePreferenceCall]");
        // The flag is set before sending, so it stays set even when the send below fails.
        ActionState.preferenceRefreshNeeded = true;
        Message message = Message.obtain(null, 715101, 0, 0);
        try {
            // Catching NullPointerException covers the static messenger still being null before
            // MainMessenger's connection to ICMessengerService has completed; the refresh request
            // is then only logged.
            MainMessenger.messenger.send(message);
        }catch (RemoteException | NullPointerException e){
            android.util.Log.e(TAG,"[sendRePreferenceCall] RemoteException | NullPointerException: "+e.getMessage());
        }
    }

}
