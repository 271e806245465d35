package com.tms.sdk.push;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.VolleyError;
import com.tms.sdk.ITMSConsts;
import com.tms.sdk.api.QueueManager;
import com.tms.sdk.bean.Msg;
import com.tms.sdk.bean.PushMsg;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.DateUtil;
import com.tms.sdk.common.util.NotificationUtil;
import com.tms.sdk.common.util.PhoneState;
import com.tms.sdk.common.util.Prefs;
import com.tms.sdk.common.util.StringUtil;
import com.tms.sdk.common.util.TMSUtil;
import com.tms.sdk.db.TMSDB;
import com.tms.sdk.push.mqtt.RestartReceiver;
import com.tms.sdk.view.BitmapLruCache;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver implements ITMSConsts {
    /**
     * Action of the badge broadcasts handled in onReceive; BADGE_TYPE picks the case, and
     * BADGE_EXTRA carries the new count for BADGE_TYPE_UPDATE or the remove-all flag for
     * BADGE_TYPE_CLEAR.
     */
    public static final String BADGE_ACTION = "pushreceiver.badge.action";
    public static final String BADGE_EXTRA = "pushreceiver.badge.extra";
    public static final String BADGE_TYPE = "pushreceiver.badge.type";
    public static final int BADGE_TYPE_CANCELED = 1;
    public static final int BADGE_TYPE_CLEAR = 4;
    public static final int BADGE_TYPE_CLICKED = 2;
    /**
     * Prefs keys for the cancellation burst window: how many cancels were counted and when the
     * window started.
     */
    public static final String BADGE_TYPE_COUNT_INTIME = "pushreceiver.badge.update.countInTime";
    public static final String BADGE_TYPE_TIME = "pushreceiver.badge.type.time";
    public static final int BADGE_TYPE_UPDATE = 3;
    /**
     * Milliseconds (30 s) the screen wake lock is held before finishRunnable releases it.
     */
    private static final int DEFAULT_SHOWING_TIME = 30000;
    public static final String NOTIFICATION_GROUP = "com.tms.sdk.notification_type";
    /**
     * Id of the group summary notification; updateNotificationSummary leaves it out of its own
     * count and its inbox lines.
     */
    public static final int NOTIFICATION_SUMMARY_ID = 30000;
    private static final int START_TASK_TO_FRONT = 2;
    private static final String USE = "Y";
    /**
     * Static, so shared by every receiver instance; onReceive resets mPushImage for each
     * broadcast, while thumbnailImage is only replaced when a later thumbnail loads.
     */
    private static Bitmap mPushImage;
    private static Bitmap thumbnailImage;
    private PowerManager pm;
    /**
     * Assigned at the start of each onReceive; the badge helpers read and write through it and
     * would fail if called before that.
     */
    private Prefs prefs;
    /**
     * Replaced with a new lock each time onPushMessage decides to wake the screen.
     */
    private WakeLock wl;
    private final Handler mFinishHandler = new Handler();
    private boolean hasImage = false;
    private boolean hasThumbnail = false;
    /**
     * Releasing a wake lock that is not held throws, so the isHeld check keeps a late or repeated
     * run harmless.
     */
    private final Runnable finishRunnable = new Runnable() {
        public void run() {
            if (PushReceiver.this.wl != null && PushReceiver.this.wl.isHeld()) {
                PushReceiver.this.wl.release();
            }
        }
    };

    private void checkCategory(Context context, Bundle extras) {
        PushMsg pushMsg = new PushMsg(extras);
        if (!TextUtils.isEmpty(pushMsg.category)) {
            Intent service;
            if ("A".equals(pushMsg.category)) {
                if (NotificationUtil.getInstance().hasForegroundServicePermission(context)) {
                    service = new Intent(context, NotificationAnimatedService.class);
                    // Overwrites the time-based notificationId that onPushMessage put in the
                    // bundle with the service's fixed constant.
                    extras.putInt("notificationId", NotificationAnimatedService.NOTIFICATION_ID);
                    extras.putString("com.tms.sdk.push", "A");
                    extras.putString("EXTRA_KEY_HAS_THUMBNAIL", this.hasThumbnail ? USE : "N");
                    service.putExtras(extras);
                    service.setAction("NotificationAnimatedService.ACTION_START");
                    // From API 26 a service started while the app is in the background must be
                    // started with startForegroundService.
                    if (VERSION.SDK_INT >= 26) {
                        context.startForegroundService(service);
                    } else {
                        context.startService(service);
                    }
                    // The service posts the notification itself, so the same stack/summary/badge
                    // bookkeeping that showNotification does is repeated here.
                    if (!TMSUtil.isNotificationToStackable(context)) {
                        clearLauncherBadge(context, true);
                    }
                    updateNotificationSummary(context, false);
                    increaseLauncherBadge(context);
                    return;
                }
                CLog.e("If you want to use NotificationAnimatedService, you must declare FOREGROUND_SERVICE permission in AndroidManifest.xml");
            } else if ("S".equals(pushMsg.category)) {
                if (NotificationUtil.getInstance().hasForegroundServicePermission(context)) {
                    service = new Intent(context, NotificationSlideService.class);
                    extras.putInt("notificationId", NotificationSlideService.NOTIFICATION_ID);
                    extras.putString("com.tms.sdk.push", "S");
                    extras.putString("EXTRA_KEY_HAS_THUMBNAIL", this.hasThumbnail ? USE : "N");
                    service.putExtras(extras);
                    service.setAction("NotificationSlideService.ACTION_START");
                    if (VERSION.SDK_INT >= 26) {
                        context.startForegroundService(service);
                    } else {
                        context.startService(service);
                    }
                    if (!TMSUtil.isNotificationToStackable(context)) {
                        clearLauncherBadge(context, true);
                    }
                    updateNotificationSummary(context, false);
                    increaseLauncherBadge(context);
                    return;
                }
                CLog.e("If you want to use NotificationSlideService, you must declare FOREGROUND_SERVICE permission in AndroidManifest.xml");
            }
        }
        checkStyle(context, extras);
    }

    /**
     * First link of the chain. For an image push it loads notiImg with Volley and continues to the
     * thumbnail step from the callback; otherwise it continues at once.
     */
    private void checkHasImage(final Context context, final Bundle extras) {
        if (isImagePush(extras)) {
            try {
                ImageLoader mImageLoader = new ImageLoader(QueueManager.getInstance().getRequestQueue(), new BitmapLruCache());
                ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {
                    public void onErrorResponse(VolleyError error) {
                        CLog.e("onErrorResponse:" + error.getMessage());
                        PushReceiver.this.checkHasThumbnailImage(context, extras);
                    }

                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Volley's ImageLoader can call onResponse immediately with a null bitmap
                        // when the image is not cached, then again once it arrives; the null check
                        // makes the chain continue only with a real bitmap.
                        if (response != null && response.getBitmap() != null) {
                            PushReceiver.this.hasImage = true;
                            PushReceiver.mPushImage = response.getBitmap();
                            PushReceiver.this.checkHasThumbnailImage(context, extras);
                        }
                    }
                };
                mImageLoader.get(extras.getString("notiImg"), imageListener);
                return;
            } catch (Exception e) {
                CLog.e(e.getMessage());
                return;
            }
        }
        // Not an image push (or the OS check failed), so skip straight to the thumbnail step with
        // hasImage still false.
        checkHasThumbnailImage(context, extras);
    }

    /**
     * Second link: loads the optional thumbnail URL and then calls checkCategory, either directly
     * when there is none, on load failure, or after a successful load.
     */
    private void checkHasThumbnailImage(final Context context, final Bundle extras) {
        String thumbnail = extras.getString("thumbnail");
        if (TextUtils.isEmpty(thumbnail)) {
            checkCategory(context, extras);
            return;
        }
        try {
            ImageLoader mImageLoader = new ImageLoader(QueueManager.getInstance().getRequestQueue(), new BitmapLruCache());
            ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {
                public void onErrorResponse(VolleyError error) {
                    CLog.e("onErrorResponse:" + error.getMessage());
                    PushReceiver.this.checkCategory(context, extras);
                }

                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response != null && response.getBitmap() != null) {
                        PushReceiver.this.hasThumbnail = true;
                        PushReceiver.thumbnailImage = response.getBitmap();
                        // Besides the static field, the bitmap is handed to TMSUtil so code
                        // outside this receiver can reach it.
                        TMSUtil.setThumbnailBitmap(context, PushReceiver.thumbnailImage);
                        PushReceiver.this.checkCategory(context, extras);
                    }
                }
            };
            mImageLoader.get(thumbnail, imageListener);
        } catch (Exception e) {
            CLog.e(e.getMessage());
        }
    }

    /**
     * Chooses a NotificationCompat layout from the message style and what loaded, then posts it.
     * Styles "M" and "C" build and post on their own branch; every other path ends at the shared
     * showNotification call.
     */
    private void checkStyle(Context context, Bundle extras) {
        NotificationCompat.Builder builder;
        PushMsg pushMsg = new PushMsg(extras);
        // With neither image nor thumbnail loaded the text layout is used whatever style was
        // requested.
        if (!this.hasImage && !this.hasThumbnail) {
            builder = NotificationUtil.getInstance().getNotificationForTextStyle(context, extras, false, this.hasThumbnail);
        } else if (TextUtils.isEmpty(pushMsg.getStyle())) {
            if (!this.hasImage) {
                builder = NotificationUtil.getInstance().getNotificationForTextStyle(context, extras, false, this.hasThumbnail);
            } else {
                builder = NotificationUtil.getInstance().getNotificationForImageStyle(context, extras, mPushImage, this.hasThumbnail);
            }
        } else if ("D".equals(pushMsg.getStyle())) {
            if (!this.hasImage) {
                builder = NotificationUtil.getInstance().getNotificationForTextStyle(context, extras, false, this.hasThumbnail);
            } else {
                builder = NotificationUtil.getInstance().getNotificationForImageStyle(context, extras, mPushImage, this.hasThumbnail);
            }
        } else if ("M".equals(pushMsg.getStyle())) {
            // Media style is used from API 26; older devices get the image layout instead.
            Notification notification;
            if (VERSION.SDK_INT >= 26) {
                notification = NotificationUtil.getInstance().getNotificationBuilderForMediaStyle(context, extras, mPushImage, this.hasThumbnail).build();
            } else {
                notification = NotificationUtil.getInstance().getNotificationForImageStyle(context, extras, mPushImage, this.hasThumbnail).build();
            }
            showNotification(context, extras, notification);
            return;
        } else if ("C".equals(pushMsg.getStyle())) {
            // Conversation style needs both the device and the app's target SDK at 28 or above; if
            // either is lower the image layout is used.
            showNotification(context, extras,
                    ((VERSION.SDK_INT < 28 || TMSUtil.getTargetSdkVersion(context) < 28) ? NotificationUtil.getInstance().getNotificationForImageStyle(context, extras, mPushImage, this.hasThumbnail) : NotificationUtil.getInstance().getNotificationBuilderForConversationStyle(context, extras, mPushImage, this.hasThumbnail))
                            .build());
            return;
        } else if ("F".equals(pushMsg.getStyle())) {
            // Full-image style from API 21, image layout below.
            if (VERSION.SDK_INT >= 21) {
                builder = NotificationUtil.getInstance().getNotificationBuilderForFullImageStyle(context, extras, mPushImage, false, this.hasThumbnail);
            } else {
                builder = NotificationUtil.getInstance().getNotificationForImageStyle(context, extras, mPushImage, this.hasThumbnail);
            }
        } else if (NOTIFICATION_STYLE_YOUTUBE.equals(pushMsg.getStyle())) {
            if (VERSION.SDK_INT >= 21) {
                builder = NotificationUtil.getInstance().getNotificationBuilderForYoutubeStyle(context, extras, mPushImage, false, this.hasThumbnail);
            } else {
                builder = NotificationUtil.getInstance().getNotificationForImageStyle(context, extras, mPushImage, this.hasThumbnail);
            }
        } else if (!this.hasImage) {
            builder = NotificationUtil.getInstance().getNotificationForTextStyle(context, extras, false, this.hasThumbnail);
        } else {
            builder = NotificationUtil.getInstance().getNotificationForImageStyle(context, extras, mPushImage, this.hasThumbnail);
        }
        showNotification(context, extras, builder.build());
    }

    @SuppressLint({"NewApi"})
    private void clearLauncherBadge(Context context, boolean removeAllNotification) {
        if (removeAllNotification) {
            ((NotificationManager) context.getSystemService("notification")).cancelAll();
        }
        updateLauncherBadge(context, 0);
    }

    /**
     * Only acts when automatic badge updates are on; the stored count drops by one but never below
     * zero, e.g. 3 becomes 2 and 0 stays 0.
     */
    private void decreaseLauncherBadge(Context context) {
        if (TMSUtil.isLauncherBadgeAutoUpdateEnabled(context)) {
            int badge = this.prefs.getInt("pref_badge_count", 0);
            if (badge > 0) {
                badge--;
            } else {
                badge = 0;
            }
            updateLauncherBadge(context, badge);
        }
    }

    /**
     * Adds one to the stored count, e.g. 4 becomes 5, only when automatic badge updates are on.
     */
    private void increaseLauncherBadge(Context context) {
        if (TMSUtil.isLauncherBadgeAutoUpdateEnabled(context)) {
            updateLauncherBadge(context, this.prefs.getInt("pref_badge_count", 0) + 1);
        }
    }

    /**
     * True only on an OS that supports the newer notification styles and when notiImg is non-empty
     * and contains "http" somewhere; each failed check throws and the catch turns it into false.
     */
    private boolean isImagePush(Bundle bundle) {
        try {
            if (!PhoneState.isNotificationNewStyle()) {
                throw new Exception("wrong os version");
            }
            String notiimg = bundle.getString("notiImg");
            CLog.i("notiImg:" + notiimg);
            if (notiimg == null || "".equals(notiimg) || notiimg.indexOf("http") == -1) {
                throw new Exception("no image type");
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @SuppressLint("DefaultLocale")
    private boolean isOtherApp(Context context) {
        boolean isScreenLocked = false;
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService("keyguard");
        // isKeyguardLocked is used from API 28 and inKeyguardRestrictedInputMode below it; both
        // report whether the lock screen is up.
        if (VERSION.SDK_INT >= 28) {
            if (keyguardManager.isKeyguardLocked()) {
                isScreenLocked = true;
            } else {
                isScreenLocked = false;
            }
        } else if (keyguardManager.inKeyguardRestrictedInputMode()) {
            isScreenLocked = true;
        } else {
            isScreenLocked = false;
        }
        if (!isScreenLocked) {
            CLog.d("screen is unlocked");
        } else {
            CLog.d("screen is locked");
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService("activity");
        String currentAppName = null;
        // From API 21 getRunningTasks no longer reports other apps' tasks, so the process list and
        // the process state read by reflection are used instead.
        if (VERSION.SDK_INT > 20) {
            Field processStateField = null;
            Integer state = null;
            List<RunningAppProcessInfo> appList = am.getRunningAppProcesses();
            try {
                // processState is read reflectively; if it cannot be found the field stays null,
                // no process is picked, and the name becomes empty.
                processStateField = RunningAppProcessInfo.class.getDeclaredField("processState");
            } catch (NoSuchFieldException e) {
                CLog.e(e.getMessage());
            }
            RunningAppProcessInfo currentApp = null;
            // the foreground app is the one whose process state is PROCESS_STATE_TOP (2)
            for (RunningAppProcessInfo app : appList) {
                // Only processes with foreground importance are examined, and the first one whose
                // state matches wins.
                if (app.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND && processStateField != null) {
                    try {
                        state = Integer.valueOf(processStateField.getInt(app));
                    } catch (IllegalAccessException e) {
                        CLog.e(e.getMessage());
                    } catch (IllegalArgumentException e) {
                        CLog.e(e.getMessage());
                    }
                    if (state != null && state.intValue() == 2) {
                        currentApp = app;
                        break;
                    }
                }
            }
            // No listed process on top: neither this app nor a launcher can be named.
            currentAppName = currentApp != null ? currentApp.processName : "";
        } else {
            // Below API 21 the package of the top activity of the most recent task is used.
            currentAppName = am.getRunningTasks(10).get(0).topActivity.getPackageName();
        }
        CLog.e("TOP Activity : " + currentAppName);
        // A case-insensitive "launcher" or "locker" substring, or one of three exact package
        // names, counts as being on a home or lock screen.
        if (currentAppName.toLowerCase().indexOf("launcher") != -1 || currentAppName.toLowerCase().indexOf("locker") != -1 || currentAppName.equals("com.google.android.googlequicksearchbox") || currentAppName.equals("com.cashslide") || currentAppName.equals("com.kakao.home")) {
            return true;
        }
        // A process name equals the package name for the app's default process, so this matches
        // when this app is on top.
        if (currentAppName.equals(context.getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * Handles a push payload that is already in the intent extras: forwards it, validates it,
     * records it once per msgId, and, if the user's flags allow, starts the notification chain and
     * the popup.
     */
    private void onPushMessage(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // The id is put into the bundle before forwarding, so the event listener, the notification
        // and any popup all see the same notificationId.
        bundle.putInt("notificationId", getNotificationId());
        Intent eventIntent = null;
        PushMsg pushMsg = new PushMsg(intent.getExtras());
        CLog.d("onPushMessage pushMsg : " + pushMsg.toString());
        String eventListenerAction = TMSUtil.getNotificationEventListenerAction(context);
        String eventListenerClass = TMSUtil.getNotificationEventListenerClass(context);
        // Forwarding happens before validation and the duplicate check, so the listener also
        // receives incomplete and repeated messages.
        if (!TextUtils.isEmpty(eventListenerClass) || !TextUtils.isEmpty(eventListenerAction)) {
            if (TMSUtil.isDeclaredBroadcastReceiver(context, eventListenerClass)) {
                try {
                    Class<?> receiver = Class.forName(eventListenerClass);
                    eventIntent = new Intent(context, receiver).putExtras(bundle);
                    eventIntent.setAction(eventListenerAction);
                } catch (ClassNotFoundException e) {
                    CLog.i("cannot found (" + eventListenerClass + ")");
                }
                if (eventIntent == null) {
                    // When the class cannot be loaded the event goes out as an implicit broadcast
                    // on the configured action.
                    eventIntent = new Intent(eventListenerAction).putExtras(bundle);
                }
                if (eventIntent != null) {
                    // For the implicit form, a receiver's intent filter must list this package
                    // name as a category to match.
                    eventIntent.addCategory(context.getPackageName());
                    context.sendBroadcast(eventIntent);
                }
            } else {
                CLog.e("you must declare " + eventListenerClass + " on your AndroidManifest.xml first");
            }
        }
        // All four fields are required; without any one of them nothing is stored or shown.
        if (StringUtil.isEmpty(pushMsg.msgId) || StringUtil.isEmpty(pushMsg.notiTitle) || StringUtil.isEmpty(pushMsg.notiMsg) || StringUtil.isEmpty(pushMsg.msgType)) {
            CLog.i("msgId or notiTitle or notiMsg or msgType is null");
            // When both the MQTT and private flags are "Y", an incomplete payload makes
            // RestartReceiver force-start the MQTT connection.
            if ("Y".equals(TMSUtil.getMQTTFlag(context)) && "Y".equals(TMSUtil.getPrivateFlag(context))) {
                Intent restartIntent = new Intent(context, RestartReceiver.class);
                restartIntent.setAction("MQTT.FORCE_START");
                context.sendBroadcast(restartIntent);
                return;
            }
            return;
        }
        TMSDB tmsdb = TMSDB.getInstance(context);
        // Duplicate check: a message whose msgId is already stored ends at the "already exist"
        // log.
        Msg msg = tmsdb.selectMsgWhereMsgId(pushMsg.msgId);
        if (msg == null || !msg.msgId.equals(pushMsg.msgId)) {
            // A minimal record is stored before anything is shown, marked unread and undeleted,
            // with group code "999999" and expireDate "0", so a second delivery of the same msgId
            // is treated as a duplicate.
            Msg newmsg = new Msg();
            CLog.i("msg inserted");
            newmsg.readYn = "N";
            newmsg.delYn = "N";
            newmsg.msgGrpCd = "999999";
            newmsg.expireDate = "0";
            newmsg.msgId = pushMsg.msgId;
            tmsdb.insertMsg(newmsg);
            CLog.i("NOTI FLAG : " + DataKeyUtil.getDBKey(context, "noti_flag"));
            // Either the notification flag or the marketing flag being "Y" lets the message
            // through; otherwise it is only recorded.
            if ("Y".equals(DataKeyUtil.getDBKey(context, "noti_flag")) || "Y".equals(DataKeyUtil.getDBKey(context, "mkt_flag"))) {
                if (DataKeyUtil.getDBKey(context, "do_not_disturb_flag").equals("Y")) {
                    Date endDate;
                    boolean isDoNotDisturb = false;
                    // If the stored time cannot be parsed, isDoNotDisturb stays false and the
                    // message is shown as usual.
                    try {
                        // HHmmHHmm: start hour/minute followed by end hour/minute
                        String doNotDisturbTime = DataKeyUtil.getDBKey(context, "do_not_disturb_time");
                        Date startDate = new Date();
                        // For example "22000700" sets the start to today 22:00 and the end to
                        // today 07:00; the date and seconds of new Date() are kept.
                        startDate.setHours(Integer.parseInt(doNotDisturbTime.substring(0, 2)));
                        startDate.setMinutes(Integer.parseInt(doNotDisturbTime.substring(2, 4)));
                        endDate = new Date();
                        endDate.setHours(Integer.parseInt(doNotDisturbTime.substring(4, 6)));
                        endDate.setMinutes(Integer.parseInt(doNotDisturbTime.substring(6, 8)));
                        isDoNotDisturb = DateUtil.isDoNotDisturb(startDate, endDate, new Date());
                    } catch (Exception e) {
                        CLog.e(e.getMessage());
                    }
                    // Inside the quiet window the message is stored but no wake lock, notification
                    // or popup follows.
                    if (!isDoNotDisturb) {
                        if (TMSUtil.isWakeLockScreen(context)) {
                            this.pm = (PowerManager) context.getSystemService("power");
                            this.wl = this.pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "myapp:tag");
                            // The screen is woken only when it is off, and the lock is released
                            // after DEFAULT_SHOWING_TIME.
                            if (!this.pm.isScreenOn()) {
                                this.wl.acquire();
                                this.mFinishHandler.postDelayed(this.finishRunnable, DEFAULT_SHOWING_TIME);
                            }
                        }
                        // checkHasImage returns before images load; the popup below is started at
                        // once and does not wait for the notification.
                        checkHasImage(context, bundle);
                        CLog.i("ALERT FLAG : " + DataKeyUtil.getDBKey(context, "alert_flag"));
                        // The popup is shown when alert_flag is "Y" or has never been set.
                        if ("Y".equals(DataKeyUtil.getDBKey(context, "alert_flag")) || StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "alert_flag"))) {
                            showPopup(context, bundle);
                            return;
                        }
                        return;
                    }
                    return;
                }
                // Same steps as the branch above, for when do-not-disturb is not enabled at all.
                if (TMSUtil.isWakeLockScreen(context)) {
                    this.pm = (PowerManager) context.getSystemService("power");
                    this.wl = this.pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "myapp:tag");
                    if (!this.pm.isScreenOn()) {
                        this.wl.acquire();
                        this.mFinishHandler.postDelayed(this.finishRunnable, DEFAULT_SHOWING_TIME);
                    }
                }
                checkHasImage(context, bundle);
                CLog.i("ALERT FLAG : " + DataKeyUtil.getDBKey(context, "alert_flag"));
                if ("Y".equals(DataKeyUtil.getDBKey(context, "alert_flag")) || StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "alert_flag"))) {
                    showPopup(context, bundle);
                    return;
                }
                return;
            }
            return;
        }
        CLog.i("already exist msg");
    }

    /**
     * Sends the notification-click event to the app's configured receiver class, or, if that class
     * cannot be loaded, as an implicit broadcast on the configured action.
     */
    private void sendClickEvent(Context context, Bundle bundle) {
        String clickListenerAction = TMSUtil.getNotificationClickListenerAction(context);
        String clickListenerClass = TMSUtil.getNotificationClickListenerClass(context);
        if (!TextUtils.isEmpty(clickListenerClass) || !TextUtils.isEmpty(clickListenerAction)) {
            if (TMSUtil.isDeclaredBroadcastReceiver(context, clickListenerClass)) {
                Intent clickIntent = null;
                try {
                    Class<?> receiver = Class.forName(clickListenerClass);
                    clickIntent = new Intent(context, receiver).putExtras(bundle);
                    clickIntent.setAction(clickListenerAction);
                } catch (ClassNotFoundException e) {
                    CLog.i("cannot found (" + clickListenerClass + ")");
                }
                if (clickIntent == null) {
                    clickIntent = new Intent(clickListenerAction).putExtras(bundle);
                }
                CLog.i("sendClickEvent " + clickIntent.toString());
                context.sendBroadcast(clickIntent);
                return;
            }
            CLog.e("you must declare " + clickListenerClass + " on your AndroidManifest.xml first");
        }
    }

    /**
     * Posts a built notification under the id stored in its extras, then refreshes the group
     * summary and the badge.
     */
    private void showNotification(Context context, Bundle extras, Notification notification) {
        PushMsg pushMsg = new PushMsg(extras);
        NotificationManager manager = (NotificationManager) context.getSystemService("notification");
        // In non-stackable mode everything is cancelled and the badge zeroed first, so after the
        // increment below the badge reads 1 with one notification on screen.
        if (!TMSUtil.isNotificationToStackable(context)) {
            clearLauncherBadge(context, true);
        }
        manager.notify(pushMsg.getNotificationId(), notification);
        updateNotificationSummary(context, false);
        increaseLauncherBadge(context);
    }

    /**
     * Shows either a toast or the app's popup activity for the message; any exception is only
     * logged.
     */
    private void showPopup(Context context, Bundle extras) {
        try {
            PushMsg pushMsg = new PushMsg(extras);
            // msgType is known to be non-empty here because onPushMessage rejected empty values
            // earlier.
            if (TMSUtil.getNotiOrPopup(context) && pushMsg.msgType.equals("T")) {
                Toast.makeText(context, pushMsg.notiMsg, Toast.LENGTH_SHORT).show();
                return;
            }
            String pushPopupActivity = TMSUtil.getPopupActivity(context);
            if (!StringUtil.isEmpty(pushPopupActivity)) {
                Class<?> target = null;
                try {
                    target = Class.forName(pushPopupActivity);
                } catch (ClassNotFoundException e) {
                    CLog.i("PopupActivity is not set or cannot found (" + pushPopupActivity + ")");
                }
                // A popup class that is not set or cannot be loaded means no popup.
                if (target == null) {
                    return;
                }
                CLog.i("pushPopupActivity :" + pushPopupActivity);
                Intent activityIntent = new Intent(context, target);
                // NEW_TASK is required when starting an activity from a receiver's context;
                // NO_HISTORY keeps the popup out of the back stack once it is left.
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
                activityIntent.putExtras(extras);
                // With the foreground-only option the popup opens only when isOtherApp returns
                // true; otherwise it always opens.
                if (TMSUtil.isShowPopupActivityWhenForeground(context)) {
                    if (isOtherApp(context)) {
                        context.startActivity(activityIntent);
                        return;
                    }
                    return;
                }
                context.startActivity(activityIntent);
            }
        } catch (Exception e) {
            CLog.e(e.getMessage());
        }
    }

    /**
     * Below API 26 it stores the count and broadcasts it with the launcher activity's package and
     * class; from API 26 it does nothing, so the stored count is not changed there.
     */
    private void updateLauncherBadge(Context context, int badge) {
        if (VERSION.SDK_INT < 26) {
            if (!TMSUtil.isLauncherBadgeEnabled(context)) {
                CLog.i("LauncherBadge is not enabled");
                // With badges disabled, 0 is stored and broadcast instead, which clears any badge
                // already shown.
                badge = 0;
            }
            this.prefs.putInt("pref_badge_count", badge);
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launchIntent != null) {
                ComponentName componentName = launchIntent.getComponent();
                Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                intent.putExtra("badge_count_package_name", componentName.getPackageName());
                intent.putExtra("badge_count_class_name", componentName.getClassName());
                intent.putExtra("badge_count", badge);
                CLog.d("badge : " + badge + " package : " + componentName.getPackageName() + " class : " + componentName.getClassName());
                context.sendBroadcast(new Intent(intent));
            }
        }
    }

    /**
     * The current time in milliseconds reduced modulo Integer.MAX_VALUE always fits a non-negative
     * int; two pushes in the same millisecond get the same id, and the second replaces the first.
     */
    public int getNotificationId() {
        return (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
    }

    /**
     * Entry point for every broadcast. intent.getAction() must be non-null because equals is
     * called on it. Registration broadcasts are ignored, badge broadcasts are handled inline, and
     * every other action is treated as a push.
     */
    public void onReceive(Context context, Intent intent) {
        CLog.i("onReceive() -> " + intent.toString());
        this.prefs = new Prefs(context);
        // Cleared so that a bitmap loaded for an earlier push is not reused for this one.
        mPushImage = null;
        String message;
        if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
            return;
        } else if (intent.getAction().equals(BADGE_ACTION)) {
            // Types outside 1–4, including the default 0 for a missing extra, do nothing.
            int type = intent.getIntExtra(BADGE_TYPE, 0);
            switch (type) {
                case BADGE_TYPE_CANCELED /*1*/:
                    // more than 40 cancellations within 5 seconds reset the badge instead of decreasing it one by one
                    long lastBadgetime = this.prefs.getLong(BADGE_TYPE_TIME);
                    long currentTime = new Date().getTime();
                    int countInTime = this.prefs.getInt(BADGE_TYPE_COUNT_INTIME);
                    // The window is anchored at its first cancel: the stored time changes only
                    // when a new window begins or the burst is cleared.
                    if (lastBadgetime == 0) {
                        this.prefs.putLong(BADGE_TYPE_TIME, currentTime);
                        this.prefs.putInt(BADGE_TYPE_COUNT_INTIME, countInTime + 1);
                        decreaseLauncherBadge(context);
                    } else if (currentTime - lastBadgetime < 5000) {
                        if (countInTime <= 40) {
                            decreaseLauncherBadge(context);
                            this.prefs.putInt(BADGE_TYPE_COUNT_INTIME, countInTime + 1);
                        } else {
                            clearLauncherBadge(context, false);
                            this.prefs.putLong(BADGE_TYPE_TIME, currentTime);
                            this.prefs.putInt(BADGE_TYPE_COUNT_INTIME, 0);
                        }
                    } else {
                        decreaseLauncherBadge(context);
                        this.prefs.putLong(BADGE_TYPE_TIME, currentTime);
                        this.prefs.putInt(BADGE_TYPE_COUNT_INTIME, 0);
                    }
                    // Passing true lets the summary be cancelled when nothing is left, but never
                    // re-posted from a cancel or click.
                    updateNotificationSummary(context, true);
                    break;
                case BADGE_TYPE_CLICKED /*2*/:
                    // The click is forwarded to the app before the badge is lowered by one.
                    sendClickEvent(context, intent.getExtras());
                    decreaseLauncherBadge(context);
                    updateNotificationSummary(context, true);
                    break;
                case BADGE_TYPE_UPDATE /*3*/:
                    // Sets an explicit count from BADGE_EXTRA, defaulting to 0.
                    updateLauncherBadge(context, intent.getIntExtra(BADGE_EXTRA, 0));
                    break;
                case BADGE_TYPE_CLEAR /*4*/:
                    // BADGE_EXTRA here is the flag that decides whether all notifications are
                    // cancelled as well.
                    clearLauncherBadge(context, intent.getBooleanExtra(BADGE_EXTRA, false));
                    break;
                default:
            }
        } else {
            try {
                // An MQTT payload arrives as one JSON string whose fields are merged into the
                // extras. When the extra is absent, as with FCM, parsing fails, the failure is
                // only logged, and the existing extras are used as they are.
                message = intent.getStringExtra("org.mosquitto.android.mqtt.MSG");
                CLog.i("onReceive() message : " + message);
                JSONObject jo = new JSONObject(message);
                intent.putExtras(TMSUtil.jsonToBundle(jo));
            } catch (Exception e) {
                CLog.e(e.getMessage());
            }
            // These branches only log the source; every action that reaches this point goes to
            // onPushMessage.
            if (intent.getAction().equals("org.mosquitto.android.mqtt.MSGRECVD")) {
                message = "onReceive:receive from private server";
                CLog.i("onReceive:receive from private server");
            } else if (intent.getAction().equals("com.google.android.fcm.intent.RECEIVE")) {
                message = "onReceive:receive from FCM(GCM)";
                CLog.i("onReceive:receive from FCM(GCM)");
            }
            onPushMessage(context, intent);
        }
    }

    @SuppressLint({"NewApi"})
    protected void updateNotificationSummary(Context context, boolean conditionAtLastNotificationToRemove) {
        // Runs from API 24 and only when grouping is enabled.
        if (VERSION.SDK_INT > 23 && TMSUtil.isNotificationToGroupable(context)) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
            StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
            // Starts from all active notifications and subtracts those whose non-empty group key
            // lacks the group name, and the summary itself; ones with an empty group key stay
            // counted. For example, one grouped message plus the summary gives 2 − 1 = 1, and the
            // summary alone gives 0.
            int count = activeNotifications.length;
            for (StatusBarNotification oneNotification : activeNotifications) {
                if (!TextUtils.isEmpty(oneNotification.getGroupKey())) {
                    if (!oneNotification.getGroupKey().contains("com.tms.sdk.notification_type")) {
                        count--;
                    }
                    if (oneNotification.getId() == NOTIFICATION_SUMMARY_ID) {
                        count--;
                    }
                }
            }
            if (count > 0) {
                String notiChannelId = DataKeyUtil.getDBKey(context, "noti_channel_id");
                if (StringUtil.isEmpty(notiChannelId)) {
                    // Falls back to channel key "0" when no channel id is stored.
                    notiChannelId = "0";
                }
                NotificationCompat.Builder mBuilder = null;
                if (VERSION.SDK_INT >= 26) {
                    mBuilder = new NotificationCompat.Builder(context, NotificationUtil.getInstance().getNotificationChannelId(context, notiChannelId));
                } else {
                    mBuilder = new NotificationCompat.Builder(context);
                }
                // Minimum priority with a fixed content line, placed in NOTIFICATION_GROUP as its
                // summary.
                mBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
                mBuilder.setContentTitle(TMSUtil.getApplicationName(context)).setContentText("새로운 메시지가 있습니다");
                mBuilder.setGroup(NOTIFICATION_GROUP);
                mBuilder.setAutoCancel(true).setGroupSummary(true);
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                for (StatusBarNotification oneNotification : activeNotifications) {
                    if (oneNotification.getId() != NOTIFICATION_SUMMARY_ID) {
                        // Each non-summary notification contributes its ticker text as one inbox
                        // line.
                        inboxStyle.addLine(oneNotification.getNotification().tickerText);
                    }
                }
                mBuilder.setStyle(inboxStyle);
                mBuilder.setSmallIcon(NotificationUtil.getInstance().getSmallIcon(context));
                if (VERSION.SDK_INT >= 21) {
                    int color = NotificationUtil.getInstance().getColor(context);
                    if (color != 0) {
                        mBuilder.setColor(color);
                    }
                }
                // Only the false flag (a new notification was just posted) leads to a post here.
                if (!conditionAtLastNotificationToRemove) {
                    notificationManager.notify(NOTIFICATION_SUMMARY_ID, mBuilder.build());
                    return;
                }
                return;
            }
            // Reached when no other notification remains, so the summary is removed.
            notificationManager.cancel(NOTIFICATION_SUMMARY_ID);
        }
    }
}
