package com.quasara.point.intent.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quasara.point.push.TmsReactModule;
import com.tms.sdk.push.NotificationReceiver;

/**
 * The app's receiver of the push SDK's events (TmsReactModule configures its actions): a message
 * goes on to JS, a notification click opens the app, with the message's app link when it has one.
 */
public class PushNotiReceiver extends NotificationReceiver {
    static final String ACTION_PUSH = "com.quasara.point.push.PushNotiReceiver";
    static final String ACTION_CLICK = "com.quasara.point.push.notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass handles the event first; the app acts on it only afterwards.
        super.onReceive(context, intent);

        if (ACTION_PUSH.equals(intent.getAction())) {
            TmsReactModule.sendEventExtenal(getPushMsg());
        } else if (ACTION_CLICK.equals(intent.getAction())) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            String appLink = getAppLink();
            if (appLink != null) {
                // With a link, the launch becomes a VIEW of that link so the app opens on it;
                // without one it is a plain launch.
                launch.setAction(Intent.ACTION_VIEW).setData(Uri.parse(appLink));
            }
            // Starting an activity from a receiver's context needs a new task.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }
}
