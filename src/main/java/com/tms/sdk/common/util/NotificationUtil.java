package com.tms.sdk.common.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.RingtoneManager;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;
import androidx.core.graphics.drawable.IconCompat;

import com.tms.sdk.ITMSConsts;
import com.tms.sdk.R;
import com.tms.sdk.bean.PushMsg;
import com.tms.sdk.push.PushReceiver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Callers reach the class through getInstance. The only mutable per-instance state is the media
 * session; every other method works from its arguments and stored settings.
 */
public class NotificationUtil implements ITMSConsts {
    /**
     * Stays null until the first getInstance call, then holds the single shared object.
     */
    private static NotificationUtil instance = null;
    /**
     * Built from the application context rather than the context passed in, so the session does
     * not keep a reference to a shorter-lived component such as an Activity.
     */
    private MediaSession mediaSession;

    /**
     * Private, so the only way to get an instance is getInstance.
     */
    private NotificationUtil() {
    }

    public static NotificationUtil getInstance() {
        // The first call creates the object, and every later call returns that same object.
        if (instance == null) instance = new NotificationUtil();
        return instance;
    }

    private final static boolean isCustomStyle = true;

    /**
     * 삼성 기기 예외처리
     */
    public boolean isSamsungDevice() {
        // True only when the first two characters of the device name are "SM" and the API level is
        // 26 or higher. For example, a name starting "SM-" on API 29 gives true, and the same name
        // on API 25 gives false. The device name must have at least two characters for substring
        // to succeed. The custom-layout builders use the result to pick their *_samsung layout
        // variants.
        return PhoneState.getDeviceName().substring(0, 2).contains("SM") && android.os.Build.VERSION.SDK_INT >= 26;
    }

    /**
     * 다크테마 확인
     */
    public boolean isDarkTheme(Context context) {
        // Masking with UI_MODE_NIGHT_MASK isolates the night bits from the other uiMode flags.
        // UI_MODE_NIGHT_UNDEFINED matches neither case and falls through to false.
        int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_YES:
                return true;
            case Configuration.UI_MODE_NIGHT_NO:
                return false;
        }

        return false;
    }

    /**
     * palette 라이브러리 탐색
     */
    public boolean hasPaletteApi() {
        boolean has = false;
        try {
            // Class.forName either returns a Class or throws, so the comparison is true whenever
            // the call returns. When Palette is missing from the classpath, the
            // ClassNotFoundException is caught and turned into false. Because callers check this
            // on each colorized build, the log line repeats every time.
            has = (Class.forName("androidx.palette.graphics.Palette") != null);
        } catch (Exception e) {
            has = false;
            CLog.i("If you want to use colorized style, you must import Palette library");
        }
        return has;
    }

    /**
     * colorized 여부
     */
    public boolean isColorize(PushMsg msg) {
        String colorize = msg.colorize;
        // Only the exact value "Y" enables colorizing; null, empty, "y" and "N" all give false.
        return (!TextUtils.isEmpty(colorize) && ("Y").equals(colorize));
    }

    /**
     * 포그라운드 서비스 권한 확인
     */
    public boolean hasForegroundServicePermission(Context context) {
        // The FOREGROUND_SERVICE permission exists only from API 28 (P), so on older releases
        // there is nothing to check and the method reports true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return ContextCompat.checkSelfPermission(context, "android.permission.FOREGROUND_SERVICE") == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * bitmap 변환
     */
    public Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        // The drawable is rendered into a new bitmap at its intrinsic size. The conversation style
        // uses this method when BitmapFactory cannot decode the small icon, which happens when the
        // icon is a vector resource.
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop the drawable is wrapped through DrawableCompat and mutated, so
            // drawing it here does not change state shared with other instances of the same
            // resource.
            drawable = (androidx.core.graphics.drawable.DrawableCompat.wrap(drawable)).mutate();
        }

        // The intrinsic width and height must both be positive. A drawable with no intrinsic size
        // reports -1, and createBitmap rejects it.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must be set to the full canvas before draw, or the drawable draws into empty
        // bounds and the bitmap stays transparent.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * html 변환
     */
    public CharSequence getCharSequenceWithHtml(String message) {
        // Only text that StringUtil.isHtml accepts is parsed; any other message is returned
        // unchanged as a plain String.
        if (StringUtil.isHtml(message)) {
            // The test is strictly greater than N, so API 24 itself takes the single-argument
            // fromHtml, and only API 25 and later pass FROM_HTML_MODE_LEGACY, which keeps the
            // older parsing behaviour.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                return Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY);
            } else {
                return Html.fromHtml(message);
            }
        }

        return message;
    }

    /**
     * IMAGE_PATH
     */
    public static final String IMAGE_PATH_ROOT = "image";
    /**
     * These paths are relative to context.getCacheDir(). The IMAGE_PATH_ROOT directory must exist
     * before any file below it can be created.
     */
    public static final String IMAGE_PATH_THUMBNAIL = "image/" + "thumbnail.png";
    public static final String IMAGE_PATH_BIG_PICTURE = "image/" + "bigPicture.png";
    public static final String IMAGE_PATH_LARGE_ICON = "image/" + "largeIcon.png";
    /**
     * Appended to TMSUtil.getApplicationId to form the FileProvider authority. It must match a
     * provider declared with that exact authority, or FileProvider.getUriForFile throws
     * IllegalArgumentException.
     */
    public static final String AUTHORITIES_PROVIDER_APPENDIX = ".tms.provider";
    /**
     * 컬러 얻기
     */
    public int getColor(Context context) {
        // A null or empty setting gives 0, which the custom-layout builders read as "no colour"
        // and use to skip tinting.
        String colorString = TMSUtil.getNotiBackColor(context);
        int color = 0;
        // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB". For example, "#FF0000"
        // becomes 0xFFFF0000, which is -65536 as an int. An unparsable string throws
        // IllegalArgumentException, which is not caught here.
        if (!TextUtils.isEmpty(colorString)) color = Color.parseColor(colorString);
        return color;
    }

    /**
     * largeIcon 얻기
     */
    public Bitmap getLargeIcon(Context context) {
        // Passing null means only the configured icon can be returned; no per-message bitmap can
        // replace it.
        return getLargeIcon(context, null);
    }

    /**
     * largeIcon 얻기
     */
    public Bitmap getLargeIcon(Context context, Bitmap largeIcon) {
        // The configured bitmap is preferred. If there is none, the configured resource id is
        // decoded, and an id of 0 or less leaves the icon null.
        Bitmap icon = TMSUtil.getLargeIconBitmap(context);
        if (icon == null) {
            int largeRes = TMSUtil.getLargeIconId(context);
            if (largeRes > 0) {
                icon = BitmapFactory.decodeResource(context.getResources(), largeRes);
            }
        }

        // When thumbnails are enabled, a non-null bitmap from the caller replaces the configured
        // icon. For example, with no configured icon, thumbnails on and the big picture passed in,
        // the big picture is returned. The result can be null when nothing is configured and no
        // override applies.
        if (TMSUtil.isShowThumbnail(context)) {
            if (largeIcon != null) {
                icon = largeIcon;
            }
        }

        return icon;
    }

    /**
     * small icon 얻기
     */
    public int getSmallIcon(Context context) {
        int smallRes = 0;
        // Resolution order is the configured icon id, then the app's manifest icon, then the SDK
        // warning drawable, so setSmallIcon always receives a non-zero resource id.
        int iconId = TMSUtil.getIconId(context);
        if (iconId > 0) {
            smallRes = iconId; //사용자 정의한 아이콘 설정시 해당아이콘 사용
            CLog.i("small icon(userset) :" + String.valueOf(smallRes));
        } else {
            String curPack = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getPackageName();
            PackageManager pm = context.getPackageManager();
            int iconResId = 0;
            try {
                // GET_META_DATA loads the ApplicationInfo, and app.icon is the manifest icon
                // resource, which is 0 when the app declares none. A NameNotFoundException is only
                // printed and leaves iconResId at 0, which leads to the warning drawable.
                ApplicationInfo app = pm.getApplicationInfo(curPack, PackageManager.GET_META_DATA);
                pm.getResourcesForApplication(app);
                iconResId = app.icon;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (iconResId <= 0) {
                CLog.e("You must set the small icon");
                // The warning drawable is used so the notification still has a valid small icon
                // when the app provides none.
                smallRes = R.drawable.ic_sdk_warning;
            } else {
                smallRes = iconResId;
                CLog.i("small icon(auto) :" + String.valueOf(smallRes));
            }
        }

        // The decoded bitmap is only a probe and is discarded. A null result means the resource
        // cannot be rasterised on this release, so the configured large icon id is used, or the
        // warning drawable when that id is 0 or less.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // 벡터 리소스는 decode되지 않으므로 대체 아이콘 사용
            Bitmap decoded = BitmapFactory.decodeResource(context.getResources(), smallRes);
            if (decoded == null) {
                CLog.e("device can not support vector drawable");
                int iconSmallIcon = TMSUtil.getLargeIconId(context);
                if (iconSmallIcon <= 0) {
                    smallRes = R.drawable.ic_sdk_warning;
                } else {
                    smallRes = iconSmallIcon; // 큰아이콘을 작은아이콘으로 대체.
                }
            }
        }

        return smallRes;
    }

    /**
     * media style builder
     */
    public Notification.Builder getNotificationBuilderForMediaStyle(Context context, Bundle bundle, Bitmap largeIcon, boolean useThumbnail) {

        // Media notifications are built on the framework Notification.Builder, not the compat one,
        // and always use the non-foreground channel and settings.
        PushMsg msg = new PushMsg(bundle);
        Notification.Builder builder = getNotificationBuilder(context, bundle, false);
        // setShowWhen(true) shows the post time in the notification header.
        builder.setShowWhen(true);

        builder.setContentTitle(getCharSequenceWithHtml(msg.notiTitle));
        builder.setContentText(getCharSequenceWithHtml(msg.notiMsg));
        // The large icon is set exactly as passed, even when it is null.
        builder.setLargeIcon(largeIcon);

        // One MediaSession is made on first use and kept for every later media notification.
        if (mediaSession == null) mediaSession = new MediaSession(context.getApplicationContext(), "tms");
        // Each call replaces the shared session's metadata with an empty set, so details left from
        // an earlier media notification do not carry over.
        MediaMetadata metadata = new MediaMetadata.Builder().build();
        mediaSession.setMetadata(metadata);

        Notification.MediaStyle style;

        // There are three API bands. From R (30) the decorated media style is set without a
        // session token. From N (24) to Q it is set with the token. From Lollipop (21) to M the
        // plain MediaStyle is set with the token. Below 21 no style is set at all. The local is
        // typed as MediaStyle because DecoratedMediaCustomViewStyle extends it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            style = new Notification.DecoratedMediaCustomViewStyle();
            builder.setStyle(style);
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            style = new Notification.DecoratedMediaCustomViewStyle();
            style.setMediaSession(mediaSession.getSessionToken());
            builder.setStyle(style);
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            style = new Notification.MediaStyle();
            style.setMediaSession(mediaSession.getSessionToken());
            builder.setStyle(style);
        }

        // setColorized exists only from API 26, and it is applied only when the message asks for
        // colorizing with "Y".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (isColorize(msg)) builder.setColorized(true);
        }

        return builder;
    }

    /**
     * Simple Style
     */
    public Notification.Builder getNotificationBuilder(Context context, Bundle bundle, boolean isForeground) {

        //데이터 획득
        PushMsg msg = new PushMsg(bundle);

        //최종 설정 변수
        Notification.Builder builder;
        // The channel id comes from the stored noti_channel_id key, defaulting to "0".
        // getNotificationChannelId can return a different id after it recreates the channel, and
        // the builder is created with that returned id.
        String notiId = DataKeyUtil.getDBKey(context, "noti_channel_id");
        if (StringUtil.isEmpty(notiId)) notiId = "0";

        //빌더 설정 : 채널설정
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId;
            if (isForeground) channelId = getNotificationChannelIdForForegroundService(context);
            else channelId = getNotificationChannelId(context, notiId);
            builder = new Notification.Builder(context, channelId);

            // setNumber(1) gives a count of one for launchers that show notification badges.
            builder.setNumber(1);
        } else {
            builder = new Notification.Builder(context);
        }

        //빌더 설정 : auto cancel
        builder.setAutoCancel(true);

        //빌더 설정 : sound
        if (!isForeground && ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            // Sound is considered only for non-foreground notifications when the ringer is in
            // normal mode; silent and vibrate modes skip it. A ring_flag of "Y" or an unset flag
            // allows sound, and any other value such as "N" only logs. On API 26 and later the
            // channel's sound governs playback, not this builder setting.
            if (("Y").equals(DataKeyUtil.getDBKey(context, "ring_flag")) || StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "ring_flag"))) {
                try {
                    int soundResId = TMSUtil.getNotiSound(context);
                    CLog.d("notiSound : " + String.valueOf(soundResId));
                    builder.setSound(soundResId > 0 ? Uri.parse("android.resource://" + context.getPackageName() + "/" + soundResId) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                } catch (Exception e) {
                    // Any failure while looking up the sound is only logged; the notification is
                    // still built, with no custom sound.
                    CLog.e(e.getMessage());
                }
            } else {
                CLog.d("ring flag N");
            }
        }

        //빌더 설정 : Small Icon
        builder.setSmallIcon(getSmallIcon(context));

        //빌더 설정 : Color
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setColor exists only from Lollipop, so the accent colour is skipped on older
            // releases.
            int color = getColor(context);
            if (color != -1) builder.setColor(color);
        }

        //빌더 설정 : priority
        if (isForeground) {
            // Foreground notifications use PRIORITY_DEFAULT on API 16 to 23 and PRIORITY_MAX from
            // 24. Other notifications use PRIORITY_MAX from 16. setPriority does not exist below
            // 16, and on API 26 and later the channel importance decides instead.
            if (Build.VERSION.SDK_INT < 24) {
                if (Build.VERSION.SDK_INT >= 16) {
                    builder.setPriority(Notification.PRIORITY_DEFAULT);
                }
            } else {
                builder.setPriority(Notification.PRIORITY_MAX);
            }
        } else {
            if (Build.VERSION.SDK_INT >= 16) {
                builder.setPriority(Notification.PRIORITY_MAX);
            }
        }

        //빌더 설정 : Lights
        if (!isForeground) {
            // Only non-foreground notifications set lights, with the light on for 1000 ms and off
            // for 2000 ms.
            builder.setLights(1, 1000, 2000);
        }

        //빌더 설정 : vibrate
        if (isForeground) {
            // Foreground notifications get an empty pattern, so they do not vibrate. Others use
            // the system default vibration when vibe_flag is "Y" or unset; any other value leaves
            // vibration unset.
            builder.setVibrate(new long[0]);
        } else if (("Y").equals(DataKeyUtil.getDBKey(context, "vibe_flag")) || StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "vibe_flag"))) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }

        //빌더 설정 : 그룹화
        if (Build.VERSION.SDK_INT >= 20) {
            // setGroup exists from API 20. When grouping is enabled, every notification shares the
            // single key from getNotificationGroup. GROUP_ALERT_SUMMARY, available from API 26,
            // lets only the group summary make sound or vibrate.
            if (TMSUtil.isNotificationToGroupable(context)) {
                String groupKeyStr = getNotificationGroup();
                builder.setGroup(groupKeyStr);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)// 8.0
                {
                    builder.setGroupAlertBehavior(Notification.GROUP_ALERT_SUMMARY);
                }
            } else {
                if (Build.VERSION.SDK_INT >= 24) //putting the notification to another notification group
                {
                    // Without grouping, API 24 and later give each notification its own group
                    // named after its id; for example, id 100 goes into group "100".
                    String groupKey = String.valueOf(msg.getNotificationId());
                    builder.setGroup(groupKey);
                }
            }
        }

        // The click and the dismiss PendingIntent each get a distinct request code.
        final int notificationId = msg.getNotificationId();

        //빌더 설정 : Content Intent (click)
        builder.setContentIntent(makePendingIntent(context, bundle, PushReceiver.BADGE_TYPE_CLICKED, notificationId));

        //빌더 설정 : Delete Intent (dismiss)
        builder.setDeleteIntent(makePendingIntent(context, bundle, PushReceiver.BADGE_TYPE_CANCELED, notificationId));

        return builder;
    }

    /**
     * Chooses by API level: API 24 and later get the custom RemoteViews layout, and older releases
     * get the platform BigPictureStyle. The bitmap passed as largeIcon becomes the big picture in
     * both paths.
     */
    public NotificationCompat.Builder getNotificationForImageStyle(Context context, Bundle bundle, Bitmap largeIcon, boolean useThumbnail) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            return getNotificationForCustomImageStyle(context, bundle, largeIcon, useThumbnail);

        } else {

            return getNotificationForBigPictureStyle(context, bundle, largeIcon, useThumbnail);
        }
    }

    /**
     * API 24 and later get the custom RemoteViews text layout, and older releases get the platform
     * BigTextStyle.
     */
    public NotificationCompat.Builder getNotificationForTextStyle(Context context, Bundle bundle, boolean isForeground, boolean useThumbnail) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)

            return getNotificationForCustomTextStyle(context, bundle, isForeground, useThumbnail);

        else

            return getNotificationForBigTextStyle(context, bundle, isForeground, useThumbnail);
    }

    /**
     * compat builder
     */
    public NotificationCompat.Builder getNotificationCompatBuilder(Context context, Bundle bundle, boolean isForeground) {

        //데이터 획득
        PushMsg msg = new PushMsg(bundle);

        //최종 설정 변수
        NotificationCompat.Builder builder;
        // Same channel lookup as getNotificationBuilder: the stored id, or "0" when none is
        // stored.
        String notiId = DataKeyUtil.getDBKey(context, "noti_channel_id");
        if (StringUtil.isEmpty(notiId)) notiId = "0";

        //빌더 설정 : 채널설정
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId;
            if (isForeground) channelId = getNotificationChannelIdForForegroundService(context);
            else channelId = getNotificationChannelId(context, notiId);
            builder = new NotificationCompat.Builder(context, channelId);

            builder.setNumber(1);
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        //빌더 설정 : auto cancel
        builder.setAutoCancel(true);

        //빌더 설정 : sound
        if (!isForeground && ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            // Same sound rules as getNotificationBuilder: non-foreground only, ringer in normal
            // mode, ring_flag "Y" or unset, and the default notification sound when no resource is
            // configured.
            if (("Y").equals(DataKeyUtil.getDBKey(context, "ring_flag")) || StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "ring_flag"))) {
                try {
                    int soundResId = TMSUtil.getNotiSound(context);
                    CLog.d("notiSound : " + String.valueOf(soundResId));
                    builder.setSound(soundResId > 0 ? Uri.parse("android.resource://" + context.getPackageName() + "/" + soundResId) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                } catch (Exception e) {
                    CLog.e(e.getMessage());
                }
            } else {
                CLog.d("ring flag N");
            }
        }

        //빌더 설정 : Small Icon
        builder.setSmallIcon(getSmallIcon(context));

        //빌더 설정 : Color
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only from Lollipop, as in the framework builder.
            int color = getColor(context);
            if (color != -1) builder.setColor(color);
        }

        //빌더 설정 : priority
        if (isForeground) {
            // Same priority bands as getNotificationBuilder: foreground gets DEFAULT below 24 and
            // MAX from 24, and other notifications get MAX from 16.
            if (Build.VERSION.SDK_INT < 24) {
                if (Build.VERSION.SDK_INT >= 16) {
                    builder.setPriority(Notification.PRIORITY_DEFAULT);
                }
            } else {
                builder.setPriority(Notification.PRIORITY_MAX);
            }
        } else {
            if (Build.VERSION.SDK_INT >= 16) {
                builder.setPriority(Notification.PRIORITY_MAX);
            }
        }

        //빌더 설정 : Lights
        if (!isForeground) {
            builder.setLights(1, 1000, 2000);
        }

        //빌더 설정 : vibrate
        if (isForeground) {
            // Same vibration rules as the framework builder: silent for foreground, default
            // vibration when vibe_flag is "Y" or unset.
            builder.setVibrate(new long[0]);
        } else if (("Y").equals(DataKeyUtil.getDBKey(context, "vibe_flag")) || StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "vibe_flag"))) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }

        //빌더 설정 : 그룹화
        if (Build.VERSION.SDK_INT >= 20) {
            if (TMSUtil.isNotificationToGroupable(context)) {
                String groupKeyStr = getNotificationGroup();
                builder.setGroup(groupKeyStr);
                // Unlike getNotificationBuilder, this compat version calls setGroupAlertBehavior
                // without an API 26 check.
                builder.setGroupAlertBehavior(Notification.GROUP_ALERT_SUMMARY);
            } else {
                if (Build.VERSION.SDK_INT >= 24) //putting the notification to another notification group
                {
                    // On API 24 and later, each ungrouped notification's group key is its own
                    // notification id.
                    String groupKey = String.valueOf(msg.getNotificationId());
                    builder.setGroup(groupKey);
                }
            }
        }

        // The click and dismiss PendingIntents both use this id; makePendingIntent derives a
        // distinct request code for each from it and the type.
        final int notificationId = msg.getNotificationId();

        //빌더 설정 : Content Intent (click)
        builder.setContentIntent(makePendingIntent(context, bundle, PushReceiver.BADGE_TYPE_CLICKED, notificationId));

        //빌더 설정 : Delete Intent (dismiss)
        builder.setDeleteIntent(makePendingIntent(context, bundle, PushReceiver.BADGE_TYPE_CANCELED, notificationId));

        return builder;
    }

    /**
     * big text style
     */
    public NotificationCompat.Builder getNotificationForBigTextStyle(Context context, Bundle bundle, boolean isForeground, boolean useThumbnail) {

        PushMsg msg = new PushMsg(bundle);

        // All shared settings come from the compat base builder before the text style is added.
        NotificationCompat.Builder builder = getNotificationCompatBuilder(context, bundle, isForeground);

        Bitmap largeIcon;
        // Foreground notifications get no large icon. Otherwise the stored thumbnail or the
        // configured large icon is used, and a null result leaves the builder without one.
        if (!isForeground) {
            if (useThumbnail) {
                largeIcon = TMSUtil.getThumbnailBitmap(context);
            } else {
                largeIcon = getLargeIcon(context);
            }
            if (largeIcon != null) builder.setLargeIcon(largeIcon);
        }

        // The expanded style applies only when expansion is enabled and the notification is not
        // foreground. The collapsed line then shows the configured summary message when one is
        // set, while the expanded view always shows the full notiMsg.
        if (TMSUtil.isNotificationToExpandable(context) && !isForeground) {
            // This constructor attaches the style to the builder; the later setStyle call sets the
            // same style again.
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
            bigTextStyle.setBigContentTitle(getCharSequenceWithHtml(msg.notiTitle));
            bigTextStyle.bigText(getCharSequenceWithHtml(msg.notiMsg));
            builder.setContentTitle(getCharSequenceWithHtml(msg.notiTitle));
            builder.setContentText(getCharSequenceWithHtml(StringUtil.isEmpty(TMSUtil.getBigNotiContextMsg(context)) ? msg.notiMsg : TMSUtil.getBigNotiContextMsg(context)));

            builder.setStyle(bigTextStyle);
        } else {
            // Without expansion, the title and full message are the only content.
            builder.setContentTitle(getCharSequenceWithHtml(msg.notiTitle));
            builder.setContentText(getCharSequenceWithHtml(msg.notiMsg));
        }

        return builder;
    }

    /**
     * big picture style
     */
    public NotificationCompat.Builder getNotificationForBigPictureStyle(Context context, Bundle bundle, Bitmap bigPicture, boolean useThumbnail) {

        PushMsg msg = new PushMsg(bundle);

        // Big-picture notifications are always built with non-foreground settings.
        NotificationCompat.Builder builder = getNotificationCompatBuilder(context, bundle, false);

        Bitmap largeIcon;
        // The collapsed large icon is the stored thumbnail when useThumbnail is set. Otherwise it
        // comes from getLargeIcon with the big picture as the override, which returns the big
        // picture itself when thumbnails are enabled.
        if (useThumbnail) {
            largeIcon = TMSUtil.getThumbnailBitmap(context);
        } else {
            largeIcon = getLargeIcon(context, bigPicture);
        }
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }

        builder.setContentTitle(getCharSequenceWithHtml(msg.notiTitle));
        // The collapsed text uses the configured summary message when one exists, and the full
        // message otherwise.
        builder.setContentText(getCharSequenceWithHtml(StringUtil.isEmpty(TMSUtil.getBigNotiContextMsg(context)) ? msg.notiMsg : TMSUtil.getBigNotiContextMsg(context)));

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle(builder);
        // The expanded view shows the picture, with the full message as summary text beneath it.
        bigPictureStyle.bigPicture(bigPicture);
        bigPictureStyle.setBigContentTitle(getCharSequenceWithHtml(msg.notiTitle));
        bigPictureStyle.setSummaryText(getCharSequenceWithHtml(msg.notiMsg));

        // 확장 시 큰아이콘 표시 여부
        Bitmap expandedLargeIcon;
        // The expanded large icon follows the same choice as the collapsed one when thumbnails are
        // enabled. When thumbnails are disabled, only the configured icon is used.
        if (TMSUtil.isShowLargeIconWhenExpanded(context)) {
            if (TMSUtil.isShowThumbnail(context)) {
                if (useThumbnail) {
                    expandedLargeIcon = TMSUtil.getThumbnailBitmap(context);
                } else {
                    expandedLargeIcon = getLargeIcon(context, bigPicture);
                }
            } else {
                expandedLargeIcon = getLargeIcon(context);
            }
            if (expandedLargeIcon != null) {
                bigPictureStyle.bigLargeIcon(expandedLargeIcon);
            }
        } else {
            // Setting the expanded large icon to null hides it when the notification is expanded.
            // The cast picks the Bitmap overload of bigLargeIcon.
            bigPictureStyle.bigLargeIcon((Bitmap) null);
        }

        builder.setStyle(bigPictureStyle);

        return builder;
    }

    /**
     * custom big picture style
     */
    public NotificationCompat.Builder getNotificationForCustomImageStyle(Context context, Bundle bundle, Bitmap bigPicture, boolean useThumbnail) {
        PushMsg msg = new PushMsg(bundle);

        // The custom image layout is always built with non-foreground settings.
        NotificationCompat.Builder builder = getNotificationCompatBuilder(context, bundle, false);

        Bitmap largeIcon;
        if (useThumbnail) {
            largeIcon = TMSUtil.getThumbnailBitmap(context);
        } else {
            largeIcon = getLargeIcon(context, bigPicture);
        }

        //intis color
        boolean colorize = isColorize(msg);
        // The -1 placeholders exist only to satisfy Java's definite-assignment rule. They are
        // applied only under the same colorize-and-Palette condition that computed real values, so
        // they never reach a view.
        int titleColor = -1;
        int msgColor;
        int baseBackColor;
        int iconColor;
        if (colorize && hasPaletteApi()) {
            MediaNotificationUtil mediaNotificationUtil = new MediaNotificationUtil(context, bigPicture);
            titleColor = mediaNotificationUtil.getPrimaryTextColor();
            msgColor = mediaNotificationUtil.getSecondaryTextColor();
            baseBackColor = mediaNotificationUtil.getBackgroundColor();
            iconColor = titleColor;
        } else {
            iconColor = getColor(context);
            baseBackColor = -1;
            msgColor = -1;
        }

        // The collapsed description prefers the configured summary message; the expanded view
        // below uses the full notiMsg.
        String message = StringUtil.isEmpty(TMSUtil.getBigNotiContextMsg(context)) ? msg.notiMsg : TMSUtil.getBigNotiContextMsg(context);

        // 접힌 화면
        RemoteViews remoteViews;
        if (isSamsungDevice()) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_collapsed_samsung);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_collapsed);
        }

        // Repeats the condition used when the colours were computed, so the palette values are
        // applied only when they exist.
        if (isColorize(msg) && hasPaletteApi()) {
            remoteViews.setInt(R.id.notification_linearlayout_container, "setBackgroundColor", baseBackColor);
            remoteViews.setTextColor(R.id.notification_textview_title, titleColor);
            remoteViews.setTextColor(R.id.notification_textview_description, msgColor);
            remoteViews.setTextColor(R.id.notification_textview_time, msgColor);
            remoteViews.setTextColor(R.id.notification_textview_dot, msgColor);
        }

        // 0 means no colour is configured, so the app name, small icon and expand arrow keep the
        // layout's own colours.
        if (iconColor != 0) {
            remoteViews.setTextColor(R.id.notification_textview_appName, iconColor);
            remoteViews.setInt(R.id.notification_imageview_smallIcon, "setColorFilter", iconColor);
            remoteViews.setInt(R.id.notification_imageview_expand, "setColorFilter", iconColor);
        }

        remoteViews.setTextViewText(R.id.notification_textview_title, getCharSequenceWithHtml(msg.notiTitle));
        remoteViews.setTextViewText(R.id.notification_textview_description, getCharSequenceWithHtml(message));
        // The time text comes from DateUtil rather than the platform timestamp, because the custom
        // layout has its own time view.
        remoteViews.setTextViewText(R.id.notification_textview_time, DateUtil.getNotificationWhenTime());
        remoteViews.setTextViewText(R.id.notification_textview_appName, TMSUtil.getApplicationName(context));
        remoteViews.setImageViewResource(R.id.notification_imageview_smallIcon, getSmallIcon(context));
        // The large icon view is made visible only when there is an icon; otherwise it keeps the
        // visibility the layout declares.
        if (largeIcon != null) {
            remoteViews.setViewVisibility(R.id.notification_imageview_largeIcon, View.VISIBLE);
            remoteViews.setImageViewBitmap(R.id.notification_imageview_largeIcon, largeIcon);
        }

        // The same collapsed views are used for both the normal shade entry and the heads-up
        // popup.
        builder.setCustomContentView(remoteViews);
        builder.setCustomHeadsUpContentView(remoteViews);

        // 펼친 화면
        RemoteViews remoteViewsExpanded;
        // isSamsungDevice reads no instance state, so calling it through getInstance gives the
        // same answer as calling it on this.
        if (getInstance().isSamsungDevice()) {
            remoteViewsExpanded = new RemoteViews(context.getPackageName(), R.layout.notification_bigpicture_expanded_samsung);
        } else {
            remoteViewsExpanded = new RemoteViews(context.getPackageName(), R.layout.notification_bigpicture_expanded);
        }

        if (isColorize(msg) && hasPaletteApi()) {
            remoteViewsExpanded.setInt(R.id.notification_relativelayout_container, "setBackgroundColor", baseBackColor);
            remoteViewsExpanded.setTextColor(R.id.notification_textview_title, titleColor);
            remoteViewsExpanded.setTextColor(R.id.notification_textview_description, msgColor);
            remoteViewsExpanded.setTextColor(R.id.notification_textview_time, msgColor);
            remoteViewsExpanded.setTextColor(R.id.notification_textview_dot, msgColor);
        }

        // The expanded layout's expand indicator gets a different drawable than the collapsed
        // layout, which keeps its own.
        remoteViewsExpanded.setImageViewResource(R.id.notification_imageview_expand, R.drawable.ic_sdk_navigate_up_fill);
        remoteViewsExpanded.setTextViewText(R.id.notification_textview_title, getInstance().getCharSequenceWithHtml(msg.notiTitle));
        remoteViewsExpanded.setTextViewText(R.id.notification_textview_description, getInstance().getCharSequenceWithHtml(msg.notiMsg));
        remoteViewsExpanded.setTextViewText(R.id.notification_textview_time, DateUtil.getNotificationWhenTime());
        remoteViewsExpanded.setTextViewText(R.id.notification_textview_appName, TMSUtil.getApplicationName(context));
        remoteViewsExpanded.setImageViewResource(R.id.notification_imageview_smallIcon, getSmallIcon(context));
        // The full big picture is shown in the expanded view, whatever was chosen for the
        // collapsed large icon.
        remoteViewsExpanded.setImageViewBitmap(R.id.notification_imageview, bigPicture);

        if (iconColor != 0) {
            remoteViewsExpanded.setTextColor(R.id.notification_textview_appName, iconColor);
            remoteViewsExpanded.setInt(R.id.notification_imageview_smallIcon, "setColorFilter", iconColor);
            remoteViewsExpanded.setInt(R.id.notification_imageview_expand, "setColorFilter", iconColor);
        }

        // 확장 시 큰아이콘 표시 여부
        if (TMSUtil.isShowLargeIconWhenExpanded(context)) {
            Bitmap expandedLargeIcon;
            if (TMSUtil.isShowThumbnail(context)) {
                if (useThumbnail) {
                    expandedLargeIcon = TMSUtil.getThumbnailBitmap(context);
                } else {
                    expandedLargeIcon = getLargeIcon(context, bigPicture);
                }
            } else {
                expandedLargeIcon = getLargeIcon(context);
            }
            if (expandedLargeIcon != null) {
                remoteViewsExpanded.setViewVisibility(R.id.notification_imageview_largeIcon, View.VISIBLE);
                remoteViewsExpanded.setImageViewBitmap(R.id.notification_imageview_largeIcon, expandedLargeIcon);
            }
        } else {
            remoteViewsExpanded.setViewVisibility(R.id.notification_imageview_largeIcon, View.GONE);
        }

        builder.setCustomBigContentView(remoteViewsExpanded);
        // The plain title and text are kept on the builder alongside the custom views, so anything
        // that reads the standard title and text extras still finds them.
        builder.setContentTitle(getCharSequenceWithHtml(msg.notiTitle));
        builder.setContentText(getCharSequenceWithHtml(msg.notiMsg));

        return builder;
    }

    /**
     * custom text style
     */
    public NotificationCompat.Builder getNotificationForCustomTextStyle(Context context, Bundle bundle, boolean isForeground, boolean useThumbnail) {
        PushMsg msg = new PushMsg(bundle);

        NotificationCompat.Builder builder = getNotificationCompatBuilder(context, bundle, isForeground);

        // 0 means no background colour is configured. That disables palette colouring below and
        // also leaves icon tinting to the layout.
        int color = getColor(context);

        Bitmap largeIcon;
        if (useThumbnail) {
            largeIcon = TMSUtil.getThumbnailBitmap(context);
        } else {
            largeIcon = getLargeIcon(context);
        }

        boolean colorize = isColorize(msg);
        int bgColor = -1;
        int titleColor;
        int textColor;
        // Colorizing needs a configured colour, because Palette is run on a solid 10×10 bitmap
        // filled with that colour. For example, "#FF0000" produces an all-red bitmap, and the text
        // and background colours are taken from it. The primary text colour then replaces color
        // for tinting.
        if (colorize && hasPaletteApi() && color != 0) {
            // 배경색으로 채운 비트맵에서 팔레트 색상 추출
            Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas();
            canvas.setBitmap(bitmap);
            canvas.drawColor(color);
            canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);

            MediaNotificationUtil mediaNotificationUtil = new MediaNotificationUtil(context, bitmap);

            titleColor = mediaNotificationUtil.getPrimaryTextColor();
            textColor = mediaNotificationUtil.getSecondaryTextColor();
            bgColor = mediaNotificationUtil.getBackgroundColor();
            color = titleColor;
        } else {
            titleColor = -1;
            textColor = -1;
        }

        // 접힌 화면
        RemoteViews remoteViews;
        if (isSamsungDevice()) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_collapsed_samsung);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_collapsed);
        }

        // The nested palette check passes only when the palette values were computed. Here color
        // is nonzero either after a colorized run or on a non-colorize path, where the inner test
        // fails. So the -1 placeholders never reach a view.
        if (color != 0) {
            remoteViews.setTextColor(R.id.notification_textview_appName, color);
            remoteViews.setInt(R.id.notification_imageview_smallIcon, "setColorFilter", color);
            remoteViews.setInt(R.id.notification_imageview_expand, "setColorFilter", color);
            if (isColorize(msg) && hasPaletteApi()) {
                remoteViews.setInt(R.id.notification_linearlayout_container, "setBackgroundColor", bgColor);
                remoteViews.setTextColor(R.id.notification_textview_title, titleColor);
                remoteViews.setTextColor(R.id.notification_textview_description, textColor);
                remoteViews.setTextColor(R.id.notification_textview_time, textColor);
                remoteViews.setTextColor(R.id.notification_textview_dot, textColor);
            }
        }

        remoteViews.setTextViewText(R.id.notification_textview_title, getCharSequenceWithHtml(msg.notiTitle));
        // This full message is overwritten just below with the summary message when the
        // notification is expandable.
        remoteViews.setTextViewText(R.id.notification_textview_description, getCharSequenceWithHtml(msg.notiMsg));
        remoteViews.setTextViewText(R.id.notification_textview_time, DateUtil.getNotificationWhenTime());
        remoteViews.setTextViewText(R.id.notification_textview_appName, TMSUtil.getApplicationName(context));
        remoteViews.setImageViewResource(R.id.notification_imageview_smallIcon, getSmallIcon(context));
        if (largeIcon != null) {
            remoteViews.setViewVisibility(R.id.notification_imageview_largeIcon, View.VISIBLE);
            remoteViews.setImageViewBitmap(R.id.notification_imageview_largeIcon, largeIcon);
        }

        // An expanded view is built only when expansion is enabled and the notification is not
        // foreground. In every other case the expand arrow is hidden, because there is nothing to
        // expand.
        if (TMSUtil.isNotificationToExpandable(context) && !isForeground) {
            String message = StringUtil.isEmpty(TMSUtil.getBigNotiContextMsg(context)) ? msg.notiMsg : TMSUtil.getBigNotiContextMsg(context);
            remoteViews.setTextViewText(R.id.notification_textview_description, getCharSequenceWithHtml(message));

            // 펼친 화면
            RemoteViews remoteViewsExpanded;
            if (isSamsungDevice()) {
                remoteViewsExpanded = new RemoteViews(context.getPackageName(), R.layout.notification_bigtext_expanded_samsung);
            } else {
                remoteViewsExpanded = new RemoteViews(context.getPackageName(), R.layout.notification_bigtext_expanded);
            }

            if (color != 0) {
                remoteViewsExpanded.setTextColor(R.id.notification_textview_appName, color);
                remoteViewsExpanded.setInt(R.id.notification_imageview_smallIcon, "setColorFilter", color);
                remoteViewsExpanded.setInt(R.id.notification_imageview_expand, "setColorFilter", color);
                if (isColorize(msg) && hasPaletteApi()) {
                    remoteViewsExpanded.setInt(R.id.notification_linearlayout_container, "setBackgroundColor", bgColor);
                    remoteViewsExpanded.setTextColor(R.id.notification_textview_title, titleColor);
                    remoteViewsExpanded.setTextColor(R.id.notification_textview_description, textColor);
                    remoteViewsExpanded.setTextColor(R.id.notification_textview_time, textColor);
                    remoteViewsExpanded.setTextColor(R.id.notification_textview_dot, textColor);
                }
            }

            remoteViewsExpanded.setTextViewText(R.id.notification_textview_title, getCharSequenceWithHtml(msg.notiTitle));
            // The expanded description always shows the full message, while the collapsed one may
            // show the summary.
            remoteViewsExpanded.setTextViewText(R.id.notification_textview_description, getCharSequenceWithHtml(msg.notiMsg));
            remoteViewsExpanded.setTextViewText(R.id.notification_textview_time, DateUtil.getNotificationWhenTime());
            remoteViewsExpanded.setTextViewText(R.id.notification_textview_appName, TMSUtil.getApplicationName(context));
            remoteViewsExpanded.setImageViewResource(R.id.notification_imageview_smallIcon, getSmallIcon(context));
            remoteViewsExpanded.setImageViewResource(R.id.notification_imageview_expand, R.drawable.ic_sdk_navigate_up_fill);
            if (largeIcon != null) {
                remoteViewsExpanded.setViewVisibility(R.id.notification_imageview_largeIcon, View.VISIBLE);
                remoteViewsExpanded.setImageViewBitmap(R.id.notification_imageview_largeIcon, largeIcon);
            }

            builder.setCustomBigContentView(remoteViewsExpanded);
        } else {
            remoteViews.setViewVisibility(R.id.notification_imageview_expand, View.GONE);
        }

        // The collapsed views are set last so they include the description change made in the
        // expandable branch.
        builder.setCustomContentView(remoteViews);
        builder.setCustomHeadsUpContentView(remoteViews);
        builder.setContentTitle(getCharSequenceWithHtml(msg.notiTitle));
        builder.setContentText(getCharSequenceWithHtml(msg.notiMsg));

        return builder;
    }

    /**
     * conversation style
     */
    public NotificationCompat.Builder getNotificationBuilderForConversationStyle(Context context, Bundle bundle, Bitmap bigPicture, boolean useThumbnail) {
        PushMsg msg = new PushMsg(bundle);

        // The conversation style is always built with non-foreground settings.
        NotificationCompat.Builder builder = getNotificationCompatBuilder(context, bundle, false);

        CharSequence title = getCharSequenceWithHtml(msg.notiTitle);
        CharSequence message = getCharSequenceWithHtml(msg.notiMsg);
        builder.setContentTitle(title);
        builder.setContentText(message);

        // 발신자 아이콘
        Bitmap senderBitmap;
        // The sender avatar is the stored thumbnail or the configured large icon. If both are
        // missing, the small icon is rasterised and tinted with the configured colour when one is
        // set.
        if (useThumbnail) {
            senderBitmap = TMSUtil.getThumbnailBitmap(context);
        } else {
            senderBitmap = getLargeIcon(context);
        }

        IconCompat senderIcon;
        if (senderBitmap != null) {
            senderIcon = IconCompat.createWithBitmap(senderBitmap);
        } else {
            int smallIcon = getSmallIcon(context);
            Bitmap smallIconBitmap = BitmapFactory.decodeResource(context.getResources(), smallIcon);
            // decodeResource returns null for vector resources, so the drawable is rendered
            // through getBitmapFromVectorDrawable instead.
            senderIcon = IconCompat.createWithBitmap(smallIconBitmap == null ? getBitmapFromVectorDrawable(context, smallIcon) : smallIconBitmap);
            int color = getColor(context);
            if (color != 0) {
                senderIcon.mTintList = ColorStateList.valueOf(color);
            }
        }

        // The message title is used as the sender's name, so the conversation appears to come from
        // the title.
        Person.Builder senderBuilder = new Person.Builder();
        senderBuilder.setIcon(senderIcon);
        senderBuilder.setName(title);
        Person sender = senderBuilder.build();

        // 이미지 메세지 : 캐시 디렉토리에 저장 후 provider uri로 전달
        NotificationCompat.MessagingStyle.Message imageMessage = new NotificationCompat.MessagingStyle.Message("", System.currentTimeMillis(), (Person) null);

        // The directory must exist before createNewFile, which throws IOException when the parent
        // directory is missing. A failed mkdirs is not reported here and surfaces as that
        // IOException.
        File imageDir = new File(context.getCacheDir(), IMAGE_PATH_ROOT);
        if (!imageDir.exists() || !imageDir.isDirectory()) {
            imageDir.mkdirs();
        }

        // Every call uses the same fixed file, so each conversation notification overwrites the
        // picture written by the previous one.
        File imageFile = new File(context.getCacheDir(), IMAGE_PATH_BIG_PICTURE);
        try {
            // createNewFile returns false if the file already exists. That does not matter,
            // because FileOutputStream truncates the file before writing.
            imageFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // bigPicture must be non-null here. PNG is lossless, so the quality value 100 is ignored.
        bigPicture.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
        byte[] imageBytes = byteStream.toByteArray();

        // Write failures are only printed. The URI below is still built, and it then points at an
        // empty or stale file.
        try {
            FileOutputStream fileStream = new FileOutputStream(imageFile);
            fileStream.write(imageBytes);
            fileStream.flush();
            fileStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The authority is the application id plus ".tms.provider". The provider's path
        // configuration must cover the cache image directory, or getUriForFile throws
        // IllegalArgumentException.
        Uri imageUri = FileProvider.getUriForFile(context, TMSUtil.getApplicationId(context) + AUTHORITIES_PROVIDER_APPENDIX, imageFile);
        // An attached image URI with an image MIME type makes MessagingStyle show the picture
        // inside the message; the message text is empty.
        imageMessage.setData("image/jpeg", imageUri);

        // The text message is stamped 100 ms after the image so it sorts after it. For example, an
        // image at time t is followed by text at t + 100. A null Person marks a message as coming
        // from the style's own user, the sender built above.
        NotificationCompat.MessagingStyle.Message textMessage = new NotificationCompat.MessagingStyle.Message(message, System.currentTimeMillis() + 100L, (Person) null);

        builder.setStyle(new NotificationCompat.MessagingStyle(sender).addMessage(imageMessage).addMessage(textMessage));

        return builder;
    }

    /**
     * full image style
     */
    public NotificationCompat.Builder getNotificationBuilderForFullImageStyle(Context context, Bundle bundle, Bitmap bigPicture, boolean isForeground, boolean useThumbnail) {
        PushMsg msg = new PushMsg(bundle);

        // Unlike the image and conversation styles, this one honours isForeground for the base
        // settings.
        NotificationCompat.Builder builder = getNotificationCompatBuilder(context, bundle, isForeground);

        Bitmap image;
        // The collapsed full-width image is the stored thumbnail when useThumbnail is set, and the
        // big picture otherwise. When it is null, the layout is left as declared.
        if (useThumbnail) {
            image = TMSUtil.getThumbnailBitmap(context);
        } else {
            image = bigPicture;
        }

        // 접힌 화면
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_full_image);
        if (image != null) {
            // With colorizing on and Palette present, only the background is recoloured from the
            // shown image; there is no text to recolour in this layout.
            if (isColorize(msg) && hasPaletteApi()) {
                int backgroundColor = new MediaNotificationUtil(context, image).getBackgroundColor();
                remoteViews.setInt(R.id.notification_linearlayout_container, "setBackgroundColor", backgroundColor);
            }
            remoteViews.setImageViewBitmap(R.id.notification_imageview, image);
        }

        builder.setContentTitle(getCharSequenceWithHtml(msg.notiTitle));
        builder.setContentText(getCharSequenceWithHtml(msg.notiMsg));
        builder.setCustomContentView(remoteViews);
        builder.setCustomHeadsUpContentView(remoteViews);

        // An expanded view exists only for non-foreground notifications that have a big picture.
        // Otherwise just the collapsed image layout is used.
        if (!isForeground && bigPicture != null) {
            getLargeIcon(context, bigPicture);

            boolean colorize = isColorize(msg);
            int titleColor = -1;
            int msgColor;
            int baseBackColor;
            int iconColor;
            // Colours are taken from the big picture, not from the collapsed image, which may be
            // the thumbnail.
            if (colorize && hasPaletteApi()) {
                MediaNotificationUtil mediaNotificationUtil = new MediaNotificationUtil(context, bigPicture);
                titleColor = mediaNotificationUtil.getPrimaryTextColor();
                msgColor = mediaNotificationUtil.getSecondaryTextColor();
                baseBackColor = mediaNotificationUtil.getBackgroundColor();
                iconColor = titleColor;
            } else {
                iconColor = getColor(context);
                baseBackColor = -1;
                msgColor = -1;
            }

            // 펼친 화면
            RemoteViews remoteViewsExpanded;
            if (getInstance().isSamsungDevice()) {
                remoteViewsExpanded = new RemoteViews(context.getPackageName(), R.layout.notification_bigpicture_expanded_samsung);
            } else {
                remoteViewsExpanded = new RemoteViews(context.getPackageName(), R.layout.notification_bigpicture_expanded);
            }

            // The palette colours are applied only under the same condition that computed them, so
            // the -1 placeholders are never used.
            if (isColorize(msg) && hasPaletteApi()) {
                remoteViewsExpanded.setInt(R.id.notification_relativelayout_container, "setBackgroundColor", baseBackColor);
                remoteViewsExpanded.setTextColor(R.id.notification_textview_title, titleColor);
                remoteViewsExpanded.setTextColor(R.id.notification_textview_description, msgColor);
                remoteViewsExpanded.setTextColor(R.id.notification_textview_time, msgColor);
                remoteViewsExpanded.setTextColor(R.id.notification_textview_dot, msgColor);
            }

            remoteViewsExpanded.setImageViewResource(R.id.notification_imageview_expand, R.drawable.ic_sdk_navigate_up_fill);
            remoteViewsExpanded.setTextViewText(R.id.notification_textview_title, getInstance().getCharSequenceWithHtml(msg.notiTitle));
            remoteViewsExpanded.setTextViewText(R.id.notification_textview_description, getInstance().getCharSequenceWithHtml(msg.notiMsg));
            remoteViewsExpanded.setTextViewText(R.id.notification_textview_time, DateUtil.getNotificationWhenTime());
            remoteViewsExpanded.setTextViewText(R.id.notification_textview_appName, TMSUtil.getApplicationName(context));
            remoteViewsExpanded.setImageViewResource(R.id.notification_imageview_smallIcon, getSmallIcon(context));
            // The expanded view always shows the big picture, even when the collapsed view showed
            // the thumbnail.
            remoteViewsExpanded.setImageViewBitmap(R.id.notification_imageview, bigPicture);

            if (iconColor != 0) {
                remoteViewsExpanded.setTextColor(R.id.notification_textview_appName, iconColor);
                remoteViewsExpanded.setInt(R.id.notification_imageview_smallIcon, "setColorFilter", iconColor);
                remoteViewsExpanded.setInt(R.id.notification_imageview_expand, "setColorFilter", iconColor);
            }

            // 확장 시 큰아이콘 표시 여부
            if (TMSUtil.isShowLargeIconWhenExpanded(context)) {
                Bitmap expandedLargeIcon;
                if (TMSUtil.isShowThumbnail(context)) {
                    if (useThumbnail) {
                        expandedLargeIcon = TMSUtil.getThumbnailBitmap(context);
                    } else {
                        expandedLargeIcon = getLargeIcon(context, bigPicture);
                    }
                } else {
                    expandedLargeIcon = getLargeIcon(context);
                }
                if (expandedLargeIcon != null) {
                    remoteViewsExpanded.setViewVisibility(R.id.notification_imageview_largeIcon, View.VISIBLE);
                    remoteViewsExpanded.setImageViewBitmap(R.id.notification_imageview_largeIcon, expandedLargeIcon);
                }
            } else {
                remoteViewsExpanded.setViewVisibility(R.id.notification_imageview_largeIcon, View.GONE);
            }

            builder.setCustomBigContentView(remoteViewsExpanded);
        }

        return builder;
    }

    /**
     * youtube style
     */
    public NotificationCompat.Builder getNotificationBuilderForYoutubeStyle(Context context, Bundle bundle, Bitmap bigPicture, boolean isForeground, boolean useThumbnail) {
        // The thumbnail defaults to the big picture and is replaced by the stored thumbnail only
        // when useThumbnail is set; the stored thumbnail may be null.
        Bitmap thumbnail = bigPicture;
        PushMsg msg = new PushMsg(bundle);

        NotificationCompat.Builder builder = getNotificationCompatBuilder(context, bundle, isForeground);

        if (useThumbnail) {
            thumbnail = TMSUtil.getThumbnailBitmap(context);
        }

        // 접힌 화면
        RemoteViews remoteViews;
        // The device check comes first. Otherwise API 21 to 23 get the v21 layout, and all other
        // levels get the default layout.
        if (isSamsungDevice()) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_youtube_samsung);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_youtube_v21);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_youtube);
        }

        boolean colorize = isColorize(msg);
        int bgColor = -1;
        int textColor;
        int titleColor;
        int iconColor;
        // Palette colours come from the thumbnail, and when no thumbnail is present the configured
        // colour is used and the layout keeps its own background and text colours.
        if (colorize && hasPaletteApi() && thumbnail != null) {
            MediaNotificationUtil mediaNotificationUtil = new MediaNotificationUtil(context, thumbnail);
            titleColor = mediaNotificationUtil.getPrimaryTextColor();
            textColor = mediaNotificationUtil.getSecondaryTextColor();
            bgColor = mediaNotificationUtil.getBackgroundColor();
            iconColor = titleColor;
        } else {
            iconColor = getColor(context);
            titleColor = -1;
            textColor = -1;
        }

        // 0 means no colour is configured, so the layout keeps its own tint for the app name and
        // icons.
        if (iconColor != 0) {
            remoteViews.setTextColor(R.id.notification_textview_appName, iconColor);
            remoteViews.setInt(R.id.notification_imageview_smallIcon, "setColorFilter", iconColor);
            remoteViews.setInt(R.id.notification_imageview_expand, "setColorFilter", iconColor);
        }

        if (colorize && hasPaletteApi() && thumbnail != null) {
            remoteViews.setInt(R.id.notification_linearlayout_container, "setBackgroundColor", bgColor);
            remoteViews.setTextColor(R.id.notification_textview_title, titleColor);
            remoteViews.setTextColor(R.id.notification_textview_description, textColor);
            remoteViews.setTextColor(R.id.notification_textview_time, textColor);
            remoteViews.setTextColor(R.id.notification_textview_dot, textColor);
        }

        remoteViews.setTextViewText(R.id.notification_textview_title, getCharSequenceWithHtml(msg.notiTitle));
        remoteViews.setTextViewText(R.id.notification_textview_description, getCharSequenceWithHtml(msg.notiMsg));
        // Without a thumbnail the image view keeps whatever the layout declares.
        if (thumbnail != null) {
            remoteViews.setImageViewBitmap(R.id.notification_imageview_thumbnail, thumbnail);
        }
        remoteViews.setTextViewText(R.id.notification_textview_time, DateUtil.getNotificationWhenTime());
        remoteViews.setTextViewText(R.id.notification_textview_appName, TMSUtil.getApplicationName(context));
        remoteViews.setImageViewResource(R.id.notification_imageview_smallIcon, getSmallIcon(context));

        if (!isForeground) {
            // With no big picture there is no expanded view, so the expand arrow is hidden.
            if (bigPicture == null) {
                remoteViews.setViewVisibility(R.id.notification_imageview_expand, View.GONE);
            }
            if (bigPicture != null) {
                int expandedIconColor;
                // The expanded view takes its colours from the big picture. This overwrites the
                // thumbnail-based values, which the collapsed view has already applied.
                if (isColorize(msg) && hasPaletteApi()) {
                    MediaNotificationUtil mediaNotificationUtil = new MediaNotificationUtil(context, bigPicture);
                    titleColor = mediaNotificationUtil.getPrimaryTextColor();
                    textColor = mediaNotificationUtil.getSecondaryTextColor();
                    bgColor = mediaNotificationUtil.getBackgroundColor();
                    expandedIconColor = titleColor;
                } else {
                    expandedIconColor = getColor(context);
                }

                // 펼친 화면
                RemoteViews remoteViewsExpanded;
                if (getInstance().isSamsungDevice()) {
                    remoteViewsExpanded = new RemoteViews(context.getPackageName(), R.layout.notification_bigpicture_expanded_samsung);
                } else {
                    remoteViewsExpanded = new RemoteViews(context.getPackageName(), R.layout.notification_bigpicture_expanded);
                }

                // This can apply palette colours even when the collapsed view did not, for example
                // when the thumbnail was null but the big picture is present.
                if (isColorize(msg) && hasPaletteApi()) {
                    remoteViewsExpanded.setInt(R.id.notification_relativelayout_container, "setBackgroundColor", bgColor);
                    remoteViewsExpanded.setTextColor(R.id.notification_textview_title, titleColor);
                    remoteViewsExpanded.setTextColor(R.id.notification_textview_description, textColor);
                    remoteViewsExpanded.setTextColor(R.id.notification_textview_time, textColor);
                    remoteViewsExpanded.setTextColor(R.id.notification_textview_dot, textColor);
                }

                remoteViewsExpanded.setImageViewResource(R.id.notification_imageview_expand, R.drawable.ic_sdk_navigate_up_fill);
                remoteViewsExpanded.setTextViewText(R.id.notification_textview_title, getInstance().getCharSequenceWithHtml(msg.notiTitle));
                remoteViewsExpanded.setTextViewText(R.id.notification_textview_description, getInstance().getCharSequenceWithHtml(msg.notiMsg));
                remoteViewsExpanded.setTextViewText(R.id.notification_textview_time, DateUtil.getNotificationWhenTime());
                remoteViewsExpanded.setTextViewText(R.id.notification_textview_appName, TMSUtil.getApplicationName(context));
                remoteViewsExpanded.setImageViewResource(R.id.notification_imageview_smallIcon, getSmallIcon(context));
                remoteViewsExpanded.setImageViewBitmap(R.id.notification_imageview, bigPicture);

                if (expandedIconColor != 0) {
                    remoteViewsExpanded.setTextColor(R.id.notification_textview_appName, expandedIconColor);
                    remoteViewsExpanded.setInt(R.id.notification_imageview_smallIcon, "setColorFilter", expandedIconColor);
                    remoteViewsExpanded.setInt(R.id.notification_imageview_expand, "setColorFilter", expandedIconColor);
                }

                // 확장 시 큰아이콘 표시 여부
                if (TMSUtil.isShowLargeIconWhenExpanded(context)) {
                    Bitmap expandedLargeIcon;
                    if (TMSUtil.isShowThumbnail(context)) {
                        if (useThumbnail) {
                            expandedLargeIcon = TMSUtil.getThumbnailBitmap(context);
                        } else {
                            expandedLargeIcon = getLargeIcon(context, bigPicture);
                        }
                    } else {
                        expandedLargeIcon = getLargeIcon(context);
                    }
                    if (expandedLargeIcon != null) {
                        remoteViewsExpanded.setViewVisibility(R.id.notification_imageview_largeIcon, View.VISIBLE);
                        remoteViewsExpanded.setImageViewBitmap(R.id.notification_imageview_largeIcon, expandedLargeIcon);
                    }
                } else {
                    remoteViewsExpanded.setViewVisibility(R.id.notification_imageview_largeIcon, View.GONE);
                }

                builder.setCustomBigContentView(remoteViewsExpanded);
            }
        }

        // Set after the expanded branch so any change to the collapsed expand arrow is included.
        // The same views serve as the heads-up content.
        builder.setCustomContentView(remoteViews);
        builder.setCustomHeadsUpContentView(remoteViews);
        builder.setContentTitle(getCharSequenceWithHtml(msg.notiTitle));
        builder.setContentText(getCharSequenceWithHtml(msg.notiMsg));

        return builder;
    }

    /************************************************************************************************************
     * Pending Intent
     ***********************************************************************************************************/
    //type 값을 request code에 더해 click / dismiss PendingIntent가 서로 덮어쓰지 않도록 구분
    private PendingIntent makePendingIntent(Context baseContext, Bundle bundleData, int type, int notificationId) {
        // An explicit broadcast to PushReceiver. It carries every extra from the push bundle plus
        // the click or dismiss type, so the receiver gets the full message back.
        Intent broadcastIntent = new Intent(baseContext, PushReceiver.class);
        broadcastIntent.setAction("pushreceiver.badge.action");
        broadcastIntent.putExtras(bundleData);
        broadcastIntent.putExtra("pushreceiver.badge.type", type);
        // The request code is notificationId * 2 + type, so no click intent (type 2) or dismiss
        // intent (type 1) shares a code with another. With FLAG_UPDATE_CURRENT, a shared code
        // would let the second PendingIntent overwrite the extras of the first.
        // Example: notificationId 100 gives request code 202 for click and 201 for dismiss;
        // notification 101 gives 204 and 203.
        return PendingIntent.getBroadcast(baseContext, notificationId * 2 + type, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Both shown callers run this only on API 26 and later, where NotificationChannel exists.
     */
    public String getNotificationChannelIdForForegroundService(Context context)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // All foreground notifications share this one fixed channel id, independent of the stored
        // noti_channel_id.
        String channelId = "NotificationRich.ID";

        // 1. check exist channel
        NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
        if(channel == null) {
            // 2. create channel
            boolean isBadgeEnable = TMSUtil.isNotificationBadgeEnabled(context);

            // Create the NotificationChannel
            int importance = NotificationManager.IMPORTANCE_HIGH;
            channel = new NotificationChannel(channelId, TMSUtil.getNotificationChannelMutedName(context), importance);
            channel.setDescription(TMSUtil.getNotificationChannelMutedDescription(context));
            channel.setShowBadge(isBadgeEnable);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setSound(null, null);

            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // Register the channel with the system
            notificationManager.createNotificationChannel(channel);
        }
        else {
            // 3. update channel
            channel.setName(TMSUtil.getNotificationChannelMutedName(context));
            channel.setDescription(TMSUtil.getNotificationChannelMutedDescription(context));

            // Register the channel with the system
            notificationManager.createNotificationChannel(channel);
        }

        return channelId;
    }

    /**
     * Returns the channel id to post on. This is the passed id, or a new one after the app's
     * channels were rebuilt to match the stored settings.
     */
    @TargetApi(26)
    public String getNotificationChannelId(Context context, String currentChannel) {
        String channelString = "0";

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel channel = notificationManager.getNotificationChannel(currentChannel);

        final boolean isShowBadge = TMSUtil.isNotificationBadgeEnabled(context);
        // Unlike the builder methods, an unset ring_flag or vibe_flag counts as off here; only "Y"
        // turns sound or vibration on.
        final boolean isPlaySound = ("Y").equals(DataKeyUtil.getDBKey(context, "ring_flag")) ? true : false;
        final boolean isEnableVibe = ("Y").equals(DataKeyUtil.getDBKey(context, "vibe_flag")) ? true : false;
        final int manualImportance = TMSUtil.getNotificationChannelImportance(context);
        CLog.d("AppSetting isShowBadge " + isShowBadge + " isPlaySound " + isPlaySound + " isEnableVibe " + isEnableVibe + " importance " + manualImportance);

        if(channel == null) {
            CLog.d("notification channel initialized");
            // A missing channel is created from the current settings with the passed id, so the
            // first run creates channel "0" when no id is stored.
            channel = new NotificationChannel(currentChannel, TMSUtil.getNotificationChannelName(context), manualImportance);
            channel.setShowBadge(isShowBadge);
            channel.setDescription(TMSUtil.getNotificationChannelDescription(context));
            channel.enableVibration(isEnableVibe);
            channel.enableLights(true);
            channel.setLightColor(1); //notilight color

            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC); // user level = PUBLIC

            if(isEnableVibe) {
                // In a vibration pattern the first value is the delay before vibrating and the
                // next is the vibration length, so this waits 1000 ms and then vibrates for 1000
                // ms.
                channel.setVibrationPattern(new long[]{1000, 1000});
            }

            if (isPlaySound)
            {
                Uri soundUri = null;
                //사운드 설정
                try {
                    int soundResId = TMSUtil.getNotiSound(context);
                    // A resource id of 0 or less is turned into an exception so the catch block
                    // picks the default notification sound. The same catch handles any other
                    // lookup failure.
                    if(soundResId <= 0) throw new Exception("default ringtone is set");

                    soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundResId);
                    CLog.d("notiSound " + soundResId + " uri " + soundUri.toString());

                } catch (Exception e) {
                    soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    CLog.e(e.getMessage());
                }
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                channel.setSound(soundUri, attributes);
                CLog.d("setChannelSound ring with initialize notichannel");
            }
            else
            {
                channel.setSound(null, null);
                CLog.d("setChannelSound muted with initialize notichannel");
            }

            notificationManager.createNotificationChannel(channel);
        }
        else {

            // An existing channel always gets the current name and description.
            CLog.d("notification channel is exist");
            channel.setName(TMSUtil.getNotificationChannelName(context));
            channel.setDescription(TMSUtil.getNotificationChannelDescription(context));

            // 사용자 수정 불가 설정일 때 앱 설정과 채널 설정이 다르면 채널 재생성
            if(TMSUtil.isCanModifyNotificationChannelByUser(context) == false) {
                channel.getImportance();
                final boolean currentIsShowBadge = channel.canShowBadge();
                boolean currentIsPlaySound = false;

                Uri currentSound = channel.getSound();
                boolean isSoundChanged = false;
                Uri soundUri = null;
                // A null channel sound means the channel is silent, so it counts as not playing
                // sound and not changed.
                if(currentSound != null) {

                    //사운드 설정
                    int soundResId = TMSUtil.getNotiSound(context);
                    if(soundResId <= 0) {
                        soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    }else {
                        soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundResId);
                    }

                    CLog.d("channel : " + channel.getSound().toString() + " set : " + soundUri.toString());
                    currentIsPlaySound = true;
                    // The sound URIs are compared as strings. For example, a channel holding the
                    // default ringtone URI and settings that name a bundled sound resource count
                    // as changed.
                    if(channel.getSound().toString().equals(soundUri.toString()) == true) {
                        isSoundChanged = false;
                    }
                    else{
                        isSoundChanged = true;
                    }
                }

                final boolean isCurrentEnableVibe = channel.shouldVibrate();
                CLog.d("ChannelSetting isShowBadge " + (currentIsShowBadge ? 'Y' : 'N') + " isPlaySound " + (currentIsPlaySound ? 'Y' : 'N') + " isEnableVibe " + (isCurrentEnableVibe ? 'Y' : 'N'));
                // If badge, sound on/off, vibration and sound URI all match, the channel is only
                // re-registered with its refreshed name and description.
                if(isShowBadge == currentIsShowBadge
                        && isPlaySound == currentIsPlaySound
                        && isEnableVibe == isCurrentEnableVibe
                        && false == isSoundChanged )

                {
                    notificationManager.createNotificationChannel(channel);
                }
                else{
                    CLog.d("notification channel setting is not matched");

                    // remove channels
                    List<NotificationChannel> channels = notificationManager.getNotificationChannels();
                    for(int i = 0 ; i < channels.size(); i++){
                        NotificationChannel channelItem = channels.get(i);
                        notificationManager.deleteNotificationChannel(channelItem.getId());
                    }

                    // remove channel group
                    List<NotificationChannelGroup> channelGroups = notificationManager.getNotificationChannelGroups();
                    for(int i = 0 ; i < channelGroups.size(); i++){
                        NotificationChannelGroup channelGroup= channelGroups.get(i);
                        notificationManager.deleteNotificationChannelGroup(channelGroup.getId());
                    }

                    int currentInt = 0;
                    // The next id is the old id plus one: "0" becomes "1", and "3" becomes "4". An
                    // id that is not a number parses as 0 and becomes "1". A fresh id is needed
                    // because the changed sound and vibration cannot be applied to an existing
                    // channel.
                    try {
                        currentInt = Integer.parseInt(currentChannel);
                    }catch (Exception e ) {

                        CLog.d("currentChannel parsing " + e.getMessage());
                    }
                    currentInt += 1;
                    channelString = new StringBuilder().append(currentInt).toString();

                    CLog.d("newchannelString : " + channelString);

                    // created new channel
                    channel = new NotificationChannel(channelString, TMSUtil.getNotificationChannelName(context), manualImportance);
                    channel.enableLights(true);
                    channel.setDescription(TMSUtil.getNotificationChannelDescription(context));
                    channel.setShowBadge(isShowBadge);
                    channel.enableVibration(isEnableVibe);
                    channel.setLightColor(1); //notilight color

                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC); // user level = PUBLIC
                    if(isEnableVibe)
                    {
                        channel.setVibrationPattern(new long[] { 1000, 1000 });
                    }

                    if (isPlaySound)
                    {
                        Uri newSoundUri = null;
                        //사운드 설정
                        try {
                            int soundResId = TMSUtil.getNotiSound(context);
                            if(soundResId <= 0) throw new Exception("default ringtone is set");

                            newSoundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundResId);
                            CLog.d("notiSound " + soundResId + " uri " + newSoundUri.toString());

                        } catch (Exception e) {
                            newSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            CLog.e(e.getMessage());
                        }
                        AudioAttributes attributes = new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .build();
                        channel.setSound(newSoundUri, attributes);

                        CLog.d("setChannelSound ring with initialize notichannel");
                    }
                    else
                    {

                        channel.setSound(null, null);
                        CLog.d("setChannelSound muted with initialize notichannel");
                    }

                    currentChannel = channelString;
                    // The new id is saved so the next base-builder call reads it from
                    // noti_channel_id. The returned value matches the id stored here.
                    DataKeyUtil.setDBKey(context, "noti_channel_id", currentChannel);

                    // Register the channel with the system; you can't change the importance
                    // or other notification behaviors after this
                    notificationManager.createNotificationChannel(channel);
                }
            }else{
                notificationManager.createNotificationChannel(channel);
            }
        }

        return currentChannel;
    }


    public String getNotificationGroup() {
        // Every groupable notification uses this same constant key, so they all form one group.
        return "com.tms.sdk.notification_type";
    }
}
