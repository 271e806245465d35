/*
 * Keeps a singleton that builds the MQTT.RESTART broadcast PendingIntent for RestartReceiver.
 * setSchedule computes and logs a time one minute ahead, then cancels any alarm registered for
 * that intent.
 */
package com.tms.sdk.push.mqtt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.DateUtil;

import java.util.Calendar;

/**
 * MQTTScheduler : manages the MQTT restart alarm.
 */
public class MQTTScheduler {

    private static MQTTScheduler instance = null;
    /**
     * One minute in milliseconds: 1 x 60 x 1000 = 60000.
     */
    public static final long DEFAULT_SCHEDULE_TIME = 1 * 60 * 1000L; // 60 sec
    /**
     * Request code used by both PendingIntent builders, so both refer to the same alarm.
     */
    private static final int SCHEDULE_ALARM_UNIQUE_ID = 901232;
    public AlarmManager privateAlarm;

    private MQTTScheduler(){
    }
    public static MQTTScheduler getInstance(){
        if(instance == null) instance = new MQTTScheduler();
        return instance;
    }

    private PendingIntent makePendingIntent(Context context){
        Intent restartIntent = new Intent(context, RestartReceiver.class);
        restartIntent.setAction("MQTT.RESTART");

        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same request code and
        // action and replaces its extras.
        return PendingIntent.getBroadcast(context, SCHEDULE_ALARM_UNIQUE_ID, restartIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    /**
     * logs the next schedule time and cancels the pending restart alarm
     */
    public void setSchedule(Context context){

        long nextAlarmTime = Calendar.getInstance().getTimeInMillis() + DEFAULT_SCHEDULE_TIME;
        CLog.d("AlarmManager Schedule next alarm at " + DateUtil.getMillisecondsToDate(nextAlarmTime));
        CLog.i("Device os version: " + Build.VERSION.SDK_INT + ", Release version: " +  Build.VERSION.RELEASE);

        try{
            // Failures are logged, not thrown to the caller.
            cancelSchedule(context);
        }catch (Exception e){
            CLog.e(e.getMessage());
        }
    }

    private void cancelSchedule(Context context){
        CLog.d("cancelSchedule init..");
        // AlarmManager is fetched once and kept in the public field.
        if(privateAlarm == null) privateAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try{
            Intent restartIntent = new Intent(context, RestartReceiver.class);
            restartIntent.setAction("MQTT.RESTART");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, SCHEDULE_ALARM_UNIQUE_ID, restartIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            privateAlarm.cancel(pendingIntent);
            // The PendingIntent itself is cancelled as well as the alarm, so a later getBroadcast
            // makes a new one.
            pendingIntent.cancel();
        }catch (Exception e){
            CLog.e("[ cancelSchedule ] exception: " + e.getMessage());
        }

    }
}
