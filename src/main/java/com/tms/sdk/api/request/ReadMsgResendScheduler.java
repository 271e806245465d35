/*
 * Retries failed read receipts by means of an alarm. A start action, from ReadMsg or from device
 * certification, arms one alarm 10 seconds ahead and replaces any pending one, as long as the
 * stored retry count is below 5. At the limit it logs the batch and resets the count. The alarm
 * delivers ACTION_RESEND_RESEND, which raises the count and resends the whole stored batch through
 * ReadMsg.requestResend. A failed resend broadcasts a start again, so the loop ends on success or
 * at the limit. When the stored batch is empty, no action does anything.
 */
package com.tms.sdk.api.request;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.tms.sdk.api.APIManager;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.DateUtil;
import com.tms.sdk.common.util.Prefs;
import com.tms.sdk.common.util.TMSUtil;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadMsgResendScheduler extends BroadcastReceiver{

    /**
     * Delay in milliseconds between a start action and the resend alarm.
     */
    public static final long DEFAULT_SCHEDULE_TIME = 10 * 1000;

    public static final String ACTION_RESEND_START_FROM_READMSG = "ACTION_RESEND_START_FROM_READMSG";
    public static final String ACTION_RESEND_START_FROM_DEVICECERT = "ACTION_RESEND_START_FROM_DEVICECERT";
    public static final String ACTION_RESEND_RESEND = "ACTION_RESEND_RESEND";
    public static final int MAX_READMSG_RESEND_COUNT = 5;
    public static final String PREF_READMSG_RESEND_COUNT = "PREF_READMSG_RESEND_COUNT";
    /**
     * The same request code and action are used in both PendingIntent builders, so they refer to
     * one shared alarm intent.
     */
    private static final int SCHEDULE_ALARM_UNIQUE_ID = 901231;

    //alarm service
    private AlarmManager mgr = null;

    /**
     * FLAG_NO_CREATE returns null when no matching PendingIntent exists, so a non-null result
     * means one is already registered.
     */
    private boolean checkRunningAlready(Context context){
        Intent it = new Intent(context, ReadMsgResendScheduler.class);
        it.setAction(ACTION_RESEND_RESEND);
        PendingIntent sender = PendingIntent.getBroadcast(context, SCHEDULE_ALARM_UNIQUE_ID, it,
                PendingIntent.FLAG_NO_CREATE);
        return sender != null;
    }

    private PendingIntent getPendingIntent(Context context){
        Intent it = new Intent(context, ReadMsgResendScheduler.class);
        it.setAction(ACTION_RESEND_RESEND);
        return PendingIntent.getBroadcast(context, SCHEDULE_ALARM_UNIQUE_ID, it,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @SuppressLint("NewApi")
    private void scheduleAlarmForResend(Context context, AlarmManager mgr){
        // This is wall-clock time, matching RTC_WAKEUP; it is now plus 10 seconds.
        long startTime = Calendar.getInstance().getTimeInMillis() + DEFAULT_SCHEDULE_TIME;
        CLog.d("AlarmManager Scheduled, next alarm at "+ DateUtil.getMillisecondsToDate(startTime));

        int androidVersion = Build.VERSION.SDK_INT;
        CLog.i("Device os version: "+androidVersion);
        try {
            // API 23 and up uses setExactAndAllowWhileIdle so the alarm can fire during Doze. API
            // 19 to 22 uses setExact, because set is inexact from API 19. Older versions use set.
            if(androidVersion >= 23){
                CLog.d("Alarm schedule using setExactAndAllowWhileIdle.");
                mgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startTime, getPendingIntent(context));
                return;
            } else if(androidVersion >= 19){
                //기본적으로 setExact 가능을 체크하고, 하위버전은 set을 사용한다.
                CLog.d("Alarm schedule using setExact.");
                mgr.setExact(AlarmManager.RTC_WAKEUP, startTime, getPendingIntent(context));
                return;
            }
            CLog.d("Alarm schedule using set.");
            mgr.set(AlarmManager.RTC_WAKEUP, startTime, getPendingIntent(context));
        } catch (Exception e) {
            // If scheduling throws, no alarm is set, and retries stop until another start
            // broadcast.
            CLog.e(e.getMessage());
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        CLog.i("[onReceive] action="+action);

        // The batch is read afresh on each broadcast; a null or empty list ends here with only a
        // log line.
        JSONArray readMsgBatchArray = TMSUtil.getReadMsgBatchListToPrefs(context);

        if(readMsgBatchArray != null && readMsgBatchArray.length() > 0){

            Prefs prefs = new Prefs(context);
            int readResendCount = prefs.getInt(PREF_READMSG_RESEND_COUNT, 0);

            //direct readmsg api 요청시
            if(ACTION_RESEND_START_FROM_READMSG.equals(action) || ACTION_RESEND_START_FROM_DEVICECERT.equals(action)) {

                CLog.i("[ReadMsgResend] resendCount="+readResendCount);
                if(readResendCount < MAX_READMSG_RESEND_COUNT){
                    mgr=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                    // Cancelling first leaves only one pending alarm, and a new start pushes it 10
                    // seconds further out.
                    if(checkRunningAlready(context)){
                        CLog.i("[ReadMsgResend] already Scheduled");
                        mgr.cancel(getPendingIntent(context));
                    }

                    scheduleAlarmForResend(context, mgr);
                }else{
                    CLog.i("[ReadMsgResend] resend failed "+readMsgBatchArray.toString());
                    prefs.putInt(PREF_READMSG_RESEND_COUNT,0);
                }

            }else if(ACTION_RESEND_RESEND.equals(action)){

                //Resend 요청시
                readResendCount++;
                // The count is saved before the request, so a failure that leads to the next start
                // check sees the raised value.
                prefs.putInt(PREF_READMSG_RESEND_COUNT,readResendCount);

                ReadMsg readMsg = new ReadMsg(context);
                readMsg.requestResend(readMsgBatchArray, new APIManager.APICallback() {
                    @Override
                    public void response(String code, JSONObject json) {
                        CLog.i("[ReadMsgResend] code : " + code + " json : " + json.toString());
                        if("000".equals(code)){
                            new Prefs(context).putInt(PREF_READMSG_RESEND_COUNT,0);
                        }
                    }
                });

            }

        }else{
            CLog.i("[ReadMsgResend] completed");
        }
    }
}
