/*
 * Acts as the single process-wide entry point of a push messaging SDK. getInstance lazily creates
 * one instance, which opens the local message store through TMSDB, seeds default flags in the key
 * store, and starts a token request whenever no push token is stored. Message and group queries go
 * to TMSDB: the list-returning finders copy every cursor row into Msg or MsgGrp objects and close
 * the cursor, while the Cursor-returning methods hand the open cursor to the caller. Settings are
 * saved through DataKeyUtil, TMSUtil, Prefs and CLog, all using the static context set by the most
 * recent getInstance call. The nested Builder and the set...Config methods write only the options
 * that were actually supplied, so existing stored values survive.
 */
package com.tms.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tms.sdk.bean.Msg;
import com.tms.sdk.bean.MsgGrp;
import com.tms.sdk.common.util.BadgeConfig;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.DefaultDialogConfig;
import com.tms.sdk.common.util.NetworkConfig;
import com.tms.sdk.common.util.NotificationConfig;
import com.tms.sdk.common.util.NotificationUtil;
import com.tms.sdk.common.util.Prefs;
import com.tms.sdk.common.util.StringUtil;
import com.tms.sdk.common.util.TMSUtil;
import com.tms.sdk.db.TMSDB;
import com.tms.sdk.push.FCMRequestToken;
import com.tms.sdk.push.PushReceiver;

import java.io.Serializable;
import java.util.ArrayList;

public class TMS implements ITMSConsts, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The singleton; it stays null until the first getInstance and is reset by clear, after which
     * the next getInstance builds a fresh object and runs initOption again.
     */
    private static TMS inst = null;
    /**
     * Assigned once in the constructor and never replaced, so every database call on a given
     * instance goes through the handle obtained at construction.
     */
    private TMSDB mDB = null;
    /**
     * Static and overwritten on every getInstance call, so each instance method works against the
     * latest caller's context; methods that also accept a Context parameter ignore that argument
     * and use this field.
     */
    private static Context mContext = null;
    /**
     * Stays null until setPopupSetting runs, so getPopUpInstance returns null before then.
     */
    private TMSPopup instPopup = null;

    /**
     * default constructor
     *
     * @param context
     */
    private TMS(Context context) {
        mDB = TMSDB.getInstance(context);
        CLog.i("Version:3.8.55,UpdateDate:202009081500");
        // Seeds defaults on every construction, but initOption writes a key only when it is empty,
        // so values a user already changed survive clear followed by getInstance.
        initOption(context);
    }

    /**
     * initial setting method
     *
     * @param context
     */
    private void initOption(Context context) {
        // All flags are kept as strings, with "Y" and "N" for booleans; each of the five keys
        // below is written only when the stored value is empty, which makes this step idempotent.
        if (StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "ring_flag")))      // setting ring flag option.
            DataKeyUtil.setDBKey(context, "ring_flag", "Y");
        if (StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "vibe_flag")))      // setting vibe flag option.
            DataKeyUtil.setDBKey(context, "vibe_flag", "Y");
        if (StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "alert_flag")))      // setting popup noti flag option.
            DataKeyUtil.setDBKey(context, "alert_flag", "N");
        if (StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "logined_state"))) {    // setting login info option.
            DataKeyUtil.setDBKey(context, "logined_state", "N");
        }
        // Seeded with the string "-1" when absent, the same way as the flags above;
        // getMaxUserMsgId reads from the database instead of this key.
        if (StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "max_user_msg_id"))) // setting max user msg id option.
            DataKeyUtil.setDBKey(context, "max_user_msg_id", "-1");
    }

    /**
     * Resets the device cert status to pending and drops the singleton instance.
     *
     * @return true on success, false if an exception occurred
     */

    public static boolean clear() {
        // Any exception from the status update is caught and reported as false, and because the
        // reset of inst comes after that call, a failure leaves the existing instance in place.
        try {
            TMSUtil.setDeviceCertStatus(mContext, "devicecert_pending");
            // Dropping the reference forces the next getInstance to construct a new TMS, which
            // fetches the database handle again and re-runs initOption.
            inst = null;
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * No longer supported; always returns -1.
     */
    @Deprecated
    private long deleteMsgGrp(String msgGrpCode) {
        return -1;
    }

    /**
     * No longer supported; always returns -1.
     */
    @Deprecated
    private long deleteMsgId(String msgId) {
        return -1;
    }

    /**
     * No longer supported; always returns -1.
     */
    @Deprecated
    private long deleteUserMsgId(String userMsgId) {
        return -1;
    }

    /**
     * Returns the singleton instance of {@link TMS}, creating it on first use.
     * Requests a push token if none is stored yet.
     *
     * @param context
     * @return
     */
    public static TMS getInstance(Context context) {
        // Logs the sender id read through the passed context before any instance exists, so this
        // line also runs on the very first call.
        CLog.d("getInstance:projectId=" + TMSUtil.getGCMProjectId(context));
        if (inst == null) {
            inst = new TMS(context);
        }
        // Runs on every call, even when the instance already exists, so the static context always
        // follows the most recent caller.
        inst.setmContext(context);
        String regid = TMSUtil.getGCMToken(context);
        // A token counts as missing when it is empty or equals the literal "noToken"; in either
        // case a new FCMRequestToken is started with the stored sender id and a null third
        // argument.
        if (TextUtils.isEmpty(regid) || "noToken".equals(regid)) {
            // Runs each time getInstance finds no token, so several calls made before a token is
            // saved each start their own request.
            new FCMRequestToken(mContext, TMSUtil.getGCMProjectId(mContext), null).execute();
        }
        return inst;
    }

    /**
     * get popup instance
     *
     * @return popup instance
     */
    @Deprecated
    public TMSPopup getPopUpInstance() {
        // Returns whatever setPopupSetting last built, or null if it was never called.
        return this.instPopup;
    }

    /**
     * set large icon resource id (-1 clears the large icon)
     *
     * @param resId
     */
    private void setNotificationLargeIcon(int resId) {
        // NOTIFICATION_NO_LARGE_ICON comes from ITMSConsts; matching it stores a null bitmap
        // instead of decoding a resource.
        if (resId == NOTIFICATION_NO_LARGE_ICON) {
            TMSUtil.setLargeIconBitmap(mContext, null);
        } else {
            // BitmapFactory.decodeResource returns null when the resource cannot be decoded, so a
            // bad id ends up storing null, just as the clear case does.
            Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), resId);
            TMSUtil.setLargeIconBitmap(mContext, icon);
        }
    }

    /**
     * set large icon bitmap
     *
     * @param icon
     */
    private void setNotificationLargeIcon(Bitmap icon) {
        TMSUtil.setLargeIconBitmap(mContext, icon);
    }

    /**
     * set device token
     *
     * @param GCMToken
     */
    private void setToken(String GCMToken) {
        // Writes the token straight through DataKeyUtil under "registration_id", while
        // getPushToken reads the token back through TMSUtil.getGCMToken.
        DataKeyUtil.setDBKey(mContext, "registration_id", GCMToken);
    }

    /**
     * set context
     *
     * @param context
     */
    private void setmContext(Context context) {
        mContext = context;
    }

    /**
     * set ring mode
     *
     * @param ring
     */
    @Deprecated
    public void setRingMode(boolean ring) {
        // Stores "Y" or "N" in the same format initOption uses for its default of "Y".
        DataKeyUtil.setDBKey(mContext, "ring_flag", ring ? "Y" : "N");
    }

    /**
     * set vibe mode
     *
     * @param vibe
     */
    @Deprecated
    public void setVibeMode(boolean vibe) {
        DataKeyUtil.setDBKey(mContext, "vibe_flag", vibe ? "Y" : "N");
    }

    /**
     * set popup activity
     *
     * @param isPopupActivity
     */
    @Deprecated
    public void setIsPopupActivity(Boolean isPopupActivity) {
        // This is a different setting from alert_flag: it is passed to TMSUtil as a Boolean and
        // governs popups while the app is in the foreground.
        TMSUtil.setShowPopupActivityWhenForeground(mContext, isPopupActivity);
    }

    /**
     * @param cust_id
     */
    public void setCustId(String cust_id) {
        TMSUtil.setCustId(mContext, cust_id);
    }

    @Deprecated
    public void setNotiOrPopup(Boolean isNotiOrPopup) {
        TMSUtil.setNotiOrPopup(mContext, isNotiOrPopup);
    }

    /**
     * Enhanced Setter
     *
     * @param flag (true / false)
     */

    @Deprecated
    public void setPopupNoti(boolean flag) {
        // alert_flag is the key isShowPopupActivity reads, so passing true here makes that getter
        // return true.
        DataKeyUtil.setDBKey(mContext, "alert_flag", flag ? "Y" : "N");
    }

    /**
     * @param isPopupActivity,popupActivity
     */
    @Deprecated
    public void setPopupSetting(Boolean isPopupActivity, String popupActivity) {
        // Builds the popup from the static context and the app's own package name, then keeps it
        // for getPopUpInstance.
        this.instPopup = TMSPopup.getInstance(mContext, mContext.getPackageName(), isPopupActivity, popupActivity);
    }

    /**
     * Enhanced Setter
     *
     * @param context             unused
     * @param DO_NOT_DISTURB_FLAG do not disturb flag
     */
    @Deprecated
    public void setDoNotDisturb(Context context, boolean DO_NOT_DISTURB_FLAG) {
        DataKeyUtil.setDBKey(mContext, "do_not_disturb_flag", DO_NOT_DISTURB_FLAG ? "Y" : "N");
    }

    /**
     * Enhanced Setter
     *
     * @param DO_NOT_DISTURB_FLAG do not disturb flag
     */
    public void setDoNotDisturb(boolean DO_NOT_DISTURB_FLAG) {
        // Stores the flag as "Y" or "N"; setNotificationConfig calls this overload when its
        // do-not-disturb flag was set.
        DataKeyUtil.setDBKey(mContext, "do_not_disturb_flag", DO_NOT_DISTURB_FLAG ? "Y" : "N");
    }

    /**
     * Enhanced Setter
     *
     * @param context unused
     * @param start   start time
     * @param end     end time
     */
    @Deprecated
    public void setDoNotDisturbTime(Context context, String start, String end) {
        DataKeyUtil.setDBKey(mContext, "do_not_disturb_time", start + end);
    }

    /**
     * Enhanced Setter
     *
     * @param start start time
     * @param end   end time
     */
    public void setDoNotDisturbTime(String start, String end) {
        // Start and end are joined with no separator, so "2200" and "0700" are stored as
        // "22000700"; the two parts can only be split again if their widths are known.
        DataKeyUtil.setDBKey(mContext, "do_not_disturb_time", start + end);
    }

    /**
     * Each delete passes straight to TMSDB, and deleteExpireMsg returns TMSDB's long unchanged.
     */
    public void deleteAll() {
        mDB.deleteAll();
    }

    public void deleteEmptyMsgGrp() {
        mDB.deleteEmptyMsgGrp();
    }

    public long deleteExpireMsg() {
        return mDB.deleteExpireMsg();
    }

    /**
     * @return ArrayList of MsgGrp
     */
    public ArrayList<MsgGrp> findAllMsgGrps() {
        // On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped and
        // an empty list is returned, not null.
        Cursor c = mDB.selectAllOfMsgGrp();
        ArrayList<MsgGrp> list = new ArrayList<>();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            // MsgGrp is built from the cursor's current row, so each object must be created before
            // moveToNext advances the cursor.
            list.add(new MsgGrp(c));
            c.moveToNext();
        }
        // The cursor is closed here because only the copied objects leave this method, unlike
        // selectAllOfMsgGrp, which returns an open cursor.
        c.close();
        return list;
    }

    /**
     * @return ArrayList of Msg
     */
    public ArrayList<Msg> findAllMsgs() {
        Cursor c = mDB.selectAllOfMsg();
        ArrayList<Msg> list = new ArrayList<>();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            // Each row becomes a Msg before the cursor moves on; this copy-then-close pattern
            // repeats in every finder below.
            list.add(new Msg(c));
            c.moveToNext();
        }
        c.close();
        return list;
    }

    /**
     * @param msgId
     * @return Msg object (Notice : can be null)
     */
    public Msg findMsgByMsgId(String msgId) {
        // Same call as selectMsgWhereMsgId; the result is null when no row matches.
        return mDB.selectMsgWhereMsgId(msgId);
    }

    /**
     * @param msgGrpCode
     * @return MsgGrp object (Notice : can be null)
     */
    public MsgGrp findMsgGrpByMsgGrpCode(String msgGrpCode) {
        return mDB.selectMsgGrp(msgGrpCode);
    }

    /**
     * @param msgGrpCode
     * @return ArrayList of Msg
     */
    public ArrayList<Msg> findMsgsByMsgGrpCode(String msgGrpCode) {
        Cursor c = mDB.selectAllOfMsgByMsgGrpCode(msgGrpCode);
        ArrayList<Msg> list = new ArrayList<>();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            list.add(new Msg(c));
            c.moveToNext();
        }
        c.close();
        return list;
    }

    /**
     * @param readYN
     * @return : ArrayList of Msg
     */
    public ArrayList<Msg> findMsgsByReadYN(boolean readYN) {
        // The boolean is turned into the "Y"/"N" string the database query filters on, so true
        // returns read messages and false returns unread ones.
        String readFlag;
        if (readYN)
            readFlag = "Y";
        else
            readFlag = "N";

        Cursor c = mDB.selectAllMsgByReadYN(readFlag);
        ArrayList<Msg> list = new ArrayList<>();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            list.add(new Msg(c));
            c.moveToNext();
        }
        c.close();
        return list;
    }

    public ArrayList<Msg> findMsgsByReadYNPerPage(boolean readYN, int startRecord, int recordCnt) {
        String readFlag;
        if (readYN)
            readFlag = "Y";
        else
            readFlag = "N";

        // startRecord and recordCnt go to TMSDB unchanged; how they map to an offset and a limit
        // is decided there.
        Cursor c = mDB.selectMsgByReadYNPerPage(readFlag, startRecord, recordCnt);
        ArrayList<Msg> list = new ArrayList<>();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            list.add(new Msg(c));
            c.moveToNext();
        }
        c.close();
        return list;
    }

    public ArrayList<Msg> findMsgsByReadYNWithMsgGrpCode(boolean readYN, String msgGrpCode) {
        String readFlag;
        if (readYN)
            readFlag = "Y";
        else
            readFlag = "N";
        // Filters on both the read flag and the group code in one query, and the cursor is then
        // copied and closed like the others.
        Cursor c = mDB.selectAllMsgByReadYNWithMsgGrpCode(readFlag, msgGrpCode);
        ArrayList<Msg> list = new ArrayList<>();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            list.add(new Msg(c));
            c.moveToNext();
        }
        c.close();
        return list;
    }

    public ArrayList<Msg> findMsgsByReadYNWithMsgGrpCodePerPage(boolean readYN, String msgGrpCode, int startRecord, int recordCnt) {
        String readFlag;
        if (readYN)
            readFlag = "Y";
        else
            readFlag = "N";

        Cursor c = mDB.selectMsgByReadYNWithMsgGrpCodePerPage(readFlag, msgGrpCode, startRecord, recordCnt);
        ArrayList<Msg> list = new ArrayList<>();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            list.add(new Msg(c));
            c.moveToNext();
        }
        c.close();
        return list;
    }

    public ArrayList<Msg> findMsgsPerPage(int startRecord, int recordCnt) {
        // Uses the same query as the public selectMsgList(int, int), but returns copied Msg
        // objects instead of an open cursor.
        Cursor c = mDB.selectMsgList(startRecord, recordCnt);
        ArrayList<Msg> list = new ArrayList<Msg>();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            list.add(new Msg(c));
            c.moveToNext();
        }
        c.close();
        return list;
    }

    public ArrayList<Msg> findMsgsWithMsgGrpCodePerPage(String msgGrpCode, int startRecord, int recordCnt) {
        // The paged query is narrowed to one group code; the result is otherwise the same as
        // findMsgsPerPage.
        Cursor c = mDB.selectMsgList(msgGrpCode, startRecord, recordCnt);
        ArrayList<Msg> list = new ArrayList<Msg>();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            list.add(new Msg(c));
            c.moveToNext();
        }
        c.close();
        return list;
    }

    /**
     * @return total message count
     */
    public int getAllMsgsCount() {
        return mDB.getAllMsgsCount();
    }

    /**
     * @param msgGrpCode
     * @return message count
     */
    public int getAllMsgsCountByMsgGrpCode(String msgGrpCode) {
        return mDB.getAllMsgsCountByMsgGrpCode(msgGrpCode);
    }

    /**
     * @return total unread message count
     */
    public int getAllOfUnreadCount() {
        // Counts come from TMSDB directly, with no cursor handling in this class.
        return mDB.getAllOfUnreadMsgCount();
    }

    /**
     * Getter for Cust ID
     * @return Cust ID (String)
     */
    public String getCustId() {
        return TMSUtil.getCustId(mContext);
    }

    /**
     * Getter for FCM ID
     * @return push notification sender id
     */
    public String getFirebaseSenderId() {
        return TMSUtil.getGCMProjectId(mContext);
    }

    /**
     * Getter for Badge
     * @return launcher badge count
     */
    public int getLauncherBadgeValue() {
        // A fresh Prefs is created for each call, and the count comes from the "pref_badge_count"
        // preference, not from the message database.
        Prefs pref = new Prefs(mContext);
        return pref.getInt("pref_badge_count");
    }

    /**
     * @return last user msg id
     */
    public String getMaxUserMsgId() {
        // Reads the last user message id from the database, not from the max_user_msg_id key that
        // initOption seeds.
        return mDB.selectLastUserMsgId();
    }

    /**
     * Check for Marketing info Agree
     */
    public String getMktFlag() {
        return DataKeyUtil.getDBKey(mContext, "mkt_flag");
    }

    /**
     * Check for Notification Permission
     */
    public String getNotiFlag() {
        return DataKeyUtil.getDBKey(mContext, "noti_flag");
    }

    /**
     * Getter for notification background color
     * @return the background color of notification
     */
    public String getNotificationColor() {
        return TMSUtil.getNotiBackColor(mContext);
    }

    /**
     * Getter for notification large icon
     * @return the large icon of notification
     */
    public Bitmap getNotificationLargeIcon() {
        return NotificationUtil.getInstance().getLargeIcon(mContext);
    }

    /**
     * Getter for notification small icon id
     * @return the small icon id of notification
     */
    public int getNotificationSmallIcon() {
        return TMSUtil.getIconId(mContext);
    }

    /**
     * Check Private ServerFlag
     */
    public String getPrivateEnabled() {
        // The private-server setting is stored under the MQTT flag; this getter returns TMSUtil's
        // string form, while setPrivateEnabled takes a boolean.
        return TMSUtil.getMQTTFlag(mContext);
    }

    /**
     * Getter for push Token
     * @return
     */
    public String getPushToken() {
        return TMSUtil.getGCMToken(mContext);
    }

    /**
     * Check UUID
     */
    public String getUUID() {
        return TMSUtil.getUUID(mContext);
    }

    /**
     * @param msgGrpCode
     * @return message unread count
     */
    public int getUnreadCountByMsgGrpCode(String msgGrpCode) {
        return mDB.getUnreadMsgCountByMsgGrpCode(msgGrpCode);
    }

    public String getServerAppKey() {
        return TMSUtil.getApplicationKey(mContext);
    }

    public String getServerUrl() {
        return TMSUtil.getServerUrl(mContext);
    }

    /**
     * Getter for popup activity flag
     * @return whether the popup activity is shown
     */
    public boolean isShowPopupActivity() {
        // Returns true only when the stored value is exactly "Y", so with initOption's default of
        // "N" it stays false until setPopupNoti(true) or a config sets it.
        return ("Y").equals(DataKeyUtil.getDBKey(mContext, "alert_flag"));
    }

    /**
     * clear launcher badge
     *
     * @param on
     */
    public void clearLauncherBadgeValue(boolean on) {
        // The broadcast goes to PushReceiver with BADGE_TYPE_CLEAR. setLauncherBadgeValue uses
        // BADGE_TYPE_UPDATE on the same action and extra key.
        Intent badgeIntent = new Intent(mContext, PushReceiver.class);
        // The explicit PushReceiver component, this action string and the two extra keys have to
        // match what the receiver reads for the broadcast to be handled.
        badgeIntent.setAction("pushreceiver.badge.action");
        badgeIntent.putExtra("pushreceiver.badge.type", PushReceiver.BADGE_TYPE_CLEAR);
        badgeIntent.putExtra("pushreceiver.badge.extra", on);
        mContext.sendBroadcast(badgeIntent);
    }

    /**
     * @param msgContentSearch
     * @param msgGrpCode
     */
    public Cursor searchMsgListOnMsgTextWithGrpCode(String msgContentSearch, String msgGrpCode) {
        // The search and select methods that return a Cursor leave it open, so closing it is the
        // caller's job.
        return mDB.searchMsgListOnMsgTextWithGrpCode(msgContentSearch, msgGrpCode);
    }

    /**
     * @param msgContentSearch
     * @param msgGrpCode
     */
    public Cursor searchMsgListOnAllFieldWithGrpCode(String msgContentSearch, String msgGrpCode) {
        return mDB.searchMsgListOnAllFieldWithGrpCode(msgContentSearch, msgGrpCode);
    }

    /**
     * @param msgTitleSearch
     * @param msgGrpCode
     */
    public Cursor searchMsgListOnTitleWithGrpCode(String msgTitleSearch, String msgGrpCode) {
        return mDB.searchMsgListOnTitleWithGrpCode(msgTitleSearch, msgGrpCode);
    }

    public Cursor selectAllOfMsg() {
        return mDB.selectAllOfMsg();
    }

    /**
     * @param msgGrpCode
     */
    public Cursor selectAllOfMsgByMsgGrpCode(String msgGrpCode) {
        return mDB.selectAllOfMsgByMsgGrpCode(msgGrpCode);
    }

    /**
     * get message group list.<br>
     *
     * @return Cursor message group list<br>
     */
    public Cursor selectAllOfMsgGrp() {
        // This calls selectMsgGrpList, not the selectAllOfMsgGrp used by findAllMsgGrps, so it
        // returns the same query as selectMsgGrpList below.
        return mDB.selectMsgGrpList();
    }

    public Cursor selectMsgGrpList() {
        return mDB.selectMsgGrpList();
    }

    /**
     * @param startRecord
     * @param recordCnt
     */
    public Cursor selectMsgList(int startRecord, int recordCnt) {
        return mDB.selectMsgList(startRecord, recordCnt);
    }

    /**
     * @param msgGrpCode
     */
    public Cursor selectMsgList(String msgGrpCode) {
        return mDB.selectMsgList(msgGrpCode);
    }

    /**
     * @param msgGrpCode
     * @param startRecord
     * @param recordCnt
     */
    public Cursor selectMsgList(String msgGrpCode, int startRecord, int recordCnt) {
        return mDB.selectMsgList(msgGrpCode, startRecord, recordCnt);
    }

    /**
     * @param msgId
     */
    public Msg selectMsgWhereMsgId(String msgId) {
        return mDB.selectMsgWhereMsgId(msgId);
    }

    /**
     * @param userMsgId
     */
    public Msg selectMsgWhereUserMsgId(String userMsgId) {
        return mDB.selectMsgWhereUserMsgId(userMsgId);
    }

    /**
     * Same as getAllOfUnreadCount()
     */
    public int selectNewMsgCnt() {
        // An alias that returns the same total unread count as getAllOfUnreadCount.
        return getAllOfUnreadCount();
    }

    /**
     * Flag for Debug mode
     * @param debug debug mode flag(true/false)
     *
     */
    public void setDebugEnabled(boolean debug) {
        // The debug mode is saved through CLog with the static context, the same call the Builder
        // makes when setDebugEnabled was used.
        CLog.setDebugMode(mContext, debug);
    }

    public void setDebugTag(String tag) {
        CLog.setDebugName(mContext, tag);
    }

    /**
     * @param senderId Firebase sender ID
     */
    public void setFirebaseSenderId(String senderId) {
        // Overwrites the sender id that getInstance uses when it starts a token request.
        TMSUtil.setGCMProjectId(mContext, senderId);
    }

    /**
     * send launcher badge count
     *
     * @param count
     */
    public void setLauncherBadgeValue(int count) {
        // BADGE_TYPE_UPDATE carries an int count in the extra. The clear path sends a boolean
        // under the same extra key.
        Intent badgeIntent = new Intent(mContext, PushReceiver.class);
        badgeIntent.setAction("pushreceiver.badge.action");
        badgeIntent.putExtra("pushreceiver.badge.type", PushReceiver.BADGE_TYPE_UPDATE);
        // The count is sent as an int under the extra key that the clear path fills with a
        // boolean, so the receiver has to read the extra according to the badge type.
        badgeIntent.putExtra("pushreceiver.badge.extra", count);
        mContext.sendBroadcast(badgeIntent);
    }

    /**
     * Flag for Private ServerFlag
     * @param flag(true/false)
     */
    public void setPrivateEnabled(boolean flag) {
        TMSUtil.setMQTTFlag(mContext, flag);
    }

    /**
     * Setter for Private Server urls
     *
     * @param server Server url
     * @param ssl Server url(with ssl)
     */
    public void setPrivateServerUrl(String server, String ssl) {
        // TMSUtil takes the SSL URL first and the plain URL second, which is the reverse of this
        // method's parameter order; the Builder uses the same order.
        TMSUtil.setMQTTServerUrl(mContext, ssl, server);
    }

    /**
     * set app key from server app
     *
     * @param applicationKey
     */
    public void setServerAppKey(String applicationKey) {
        TMSUtil.setApplicationKey(mContext, applicationKey);
    }

    /**
     * set server Url
     *
     * @param serverUrl
     */
    public void setServerUrl(String serverUrl) {
        TMSUtil.setServerUrl(mContext, serverUrl);
    }

    /**
     * @param msgGrpCode
     * @param values
     */
    public long updateMsgGrp(String msgGrpCode, ContentValues values) {
        // Returns TMSDB's long result unchanged, as do the three read-marking updates below.
        return mDB.updateMsgGrp(msgGrpCode, values);
    }

    /**
     * @param msgGrpCode
     * @param msgId
     * @param userMsgId
     */
    public long updateReadMsg(String msgGrpCode, String msgId, String userMsgId) {
        return mDB.updateReadMsg(msgGrpCode, msgId, userMsgId);
    }

    /**
     * @param msgId
     */
    public long updateReadMsgWhereMsgId(String msgId) {
        return mDB.updateReadMsgWhereMsgId(msgId);
    }

    /**
     * @param userMsgId
     */
    public long updateReadMsgWhereUserMsgId(String userMsgId) {
        return mDB.updateReadMsgWhereUserMsgId(userMsgId);
    }

    /**
     * Collects options, then applies them in build. Boolean options carry a companion ...Set flag,
     * so an explicit false is still written while an untouched option is skipped; strings are
     * written only when non-empty, and config objects only when non-null.
     */
    public static class Builder {
        private String serverAppKey;
        private String serverUrl;
        private boolean debugEnabledSet;
        private boolean debugEnabled = false;
        private String debugTag;
        private boolean privateEnabledSet;
        private boolean privateEnabled = false;
        private String privateServerTcpUrl;
        private String privateServerSslUrl;
        private String firebaseSenderId;
        private NotificationConfig notificationConfig;
        private BadgeConfig badgeConfig;
        private DefaultDialogConfig defaultDialogConfig;
        private NetworkConfig networkConfig;

        public Builder setServerAppKey(String serverAppKey) {
            this.serverAppKey = serverAppKey;
            return this;
        }

        public Builder setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public Builder setDebugEnabled(boolean debugEnabled) {
            // The Set flag records that this was called, so build applies the value even when it
            // is false.
            this.debugEnabledSet = true;
            this.debugEnabled = debugEnabled;
            return this;
        }

        public Builder setDebugTag(String debugTag) {
            this.debugTag = debugTag;
            return this;
        }

        public Builder setPrivateEnabled(boolean privateEnabled) {
            this.privateEnabledSet = true;
            this.privateEnabled = privateEnabled;
            return this;
        }

        public Builder setPrivateServerUrl(String serverTcpUrl, String serverSslUrl) {
            this.privateServerTcpUrl = serverTcpUrl;
            this.privateServerSslUrl = serverSslUrl;
            return this;
        }

        public Builder setFirebaseSenderId(String senderId) {
            this.firebaseSenderId = senderId;
            return this;
        }

        public Builder setNotificationConfig(NotificationConfig notificationConfig) {
            this.notificationConfig = notificationConfig;
            return this;
        }

        public Builder setBadgeConfig(BadgeConfig badgeConfig) {
            this.badgeConfig = badgeConfig;
            return this;
        }

        public Builder setDefaultDialogConfig(DefaultDialogConfig defaultDialogConfig) {
            this.defaultDialogConfig = defaultDialogConfig;
            return this;
        }

        public Builder setNetworkConfig(NetworkConfig networkConfig) {
            this.networkConfig = networkConfig;
            return this;
        }

        public TMS build(Context context) {
            // The instance is fetched first, which sets the static context and may already start a
            // token request with the previously stored sender id, because firebaseSenderId is
            // saved only after this call.
            TMS tms = getInstance(context);

            if (!TextUtils.isEmpty(firebaseSenderId)) {
                TMSUtil.setGCMProjectId(context, firebaseSenderId);
            }

            if (!TextUtils.isEmpty(serverAppKey)) {
                TMSUtil.setApplicationKey(context, serverAppKey);
            }

            if (!TextUtils.isEmpty(serverUrl)) {
                TMSUtil.setServerUrl(context, serverUrl);
            }

            if (debugEnabledSet) {
                CLog.setDebugMode(context, debugEnabled);
            }

            if (!TextUtils.isEmpty(debugTag)) {
                CLog.setDebugName(context, debugTag);
            }

            if (privateEnabledSet) {
                TMSUtil.setMQTTFlag(context, privateEnabled);
            }

            // If either URL is non-empty, both are written, so the one left unset is passed on as
            // null.
            if (!TextUtils.isEmpty(privateServerTcpUrl) || !TextUtils.isEmpty(privateServerSslUrl)) {
                TMSUtil.setMQTTServerUrl(context, privateServerSslUrl, privateServerTcpUrl);
            }

            // The config setters run on the instance and use the static context, which the
            // getInstance call above has just set to this context.
            if (notificationConfig != null) {
                tms.setNotificationConfig(notificationConfig);
            }

            if (badgeConfig != null) {
                tms.setBadgeConfig(badgeConfig);
            }

            if (defaultDialogConfig != null) {
                tms.setDefaultDialogConfig(defaultDialogConfig);
            }

            if (networkConfig != null) {
                tms.setNetworkConfig(networkConfig);
            }

            return tms;
        }
    }

    /**
     * Setter for notification settings
     */
    public void setNotificationConfig(NotificationConfig config) {
        // A null config is logged and ignored; setDefaultDialogConfig and setNetworkConfig return
        // silently on null, without logging.
        if (config == null) {
            CLog.i("NotificationConfig cannot be null");
            return;
        }

        // Each field is applied only when the config reports it as set, so settings already stored
        // stay in place unless the caller supplies them.
        if (config.isExpandableSet()) {
            TMSUtil.setNotificationToExpandable(mContext, config.isExpandable());
        }

        if (config.isGroupableSet()) {
            TMSUtil.setNotificationToGroupable(mContext, config.isGroupable());
        }

        if (config.isStackableSet()) {
            TMSUtil.setNotificationToStackable(mContext, config.isStackable());
        }

        // The one field written without a check, so whatever getIndicatorForExpand returns
        // replaces the stored value on every call.
        TMSUtil.setBigNotiContextMsg(mContext, config.getIndicatorForExpand());

        if (config.isVibrateSet()) {
            // Goes through setVibeMode, so the value is stored as the vibe_flag "Y"/"N" string
            // that initOption seeds.
            setVibeMode(config.isVibrate());
        }

        if (config.isRingSet()) {
            setRingMode(config.isRing());
        }

        if (config.isShowPopupActivitySet()) {
            // Goes through setPopupNoti and writes alert_flag, the key isShowPopupActivity reads.
            setPopupNoti(config.isShowPopupActivity());
        }

        if (config.isShowPopupActivityWhenForegroundSet()) {
            // A separate, foreground-only popup setting, applied through setIsPopupActivity.
            setIsPopupActivity(config.isShowPopupActivityWhenForeground());
        }

        if (config.isWakeLockScreenSet()) {
            TMSUtil.setWakeLockScreen(mContext, config.isWakeLockScreen());
        }

        if (config.getPopupActivity() != null) {
            TMSUtil.setPopupActivity(mContext, config.getPopupActivity());
        }

        if (config.isSmallIconSet()) {
            TMSUtil.setIconId(mContext, config.getSmallIcon());
        }

        if (config.isLargeIconSet()) {
            // The resource-id icon is applied here and the bitmap icon near the end, so when a
            // config carries both, the later bitmap write is the one that remains.
            setNotificationLargeIcon(config.getLargeIcon());
        }

        if (config.isColorSet()) {
            TMSUtil.setNotiBackColor(mContext, config.getColor());
        }

        if (config.isSoundSet()) {
            TMSUtil.setNotiSound(mContext, config.getSound());
        }

        if (config.getChannelName() != null) {
            TMSUtil.setNotificationChannelName(mContext, config.getChannelName());
        }

        if (config.getChannelDescription() != null) {
            TMSUtil.setNotificationChannelDescription(mContext, config.getChannelDescription());
        }

        if (config.getChannelMutedName() != null) {
            TMSUtil.setNotificationChannelMutedName(mContext, config.getChannelMutedName());
        }

        if (config.getChannelMutedDescription() != null) {
            TMSUtil.setNotificationChannelMutedDescription(mContext, config.getChannelMutedDescription());
        }

        if (config.isCanModifyNotificationChannelByUserSet()) {
            TMSUtil.setCanModifyNotificationChannelByUser(mContext, config.isCanModifyNotificationChannelByUser());
        }

        // Listener actions must be non-empty to be stored, while the receiver classes below only
        // need to be non-null.
        if (!TextUtils.isEmpty(config.getClickListenerAction())) {
            TMSUtil.setNotificationClickListenerAction(mContext, config.getClickListenerAction());
        }

        if (config.getClickListenerReceiver() != null) {
            TMSUtil.setNotificationClickListenerClass(mContext, config.getClickListenerReceiver());
        }

        if (!TextUtils.isEmpty(config.getEventListenerAction())) {
            TMSUtil.setNotificationEventListenerAction(mContext, config.getEventListenerAction());
        }

        if (config.getEventListenerReceiver() != null) {
            TMSUtil.setNotificationEventListenerClass(mContext, config.getEventListenerReceiver());
        }

        // Unlike the click and event actions, the interceptor action is checked only for null, so
        // an empty string is still stored.
        if (config.getInterceptorAction() != null) {
            TMSUtil.setNotificationInterceptorAction(mContext, config.getInterceptorAction());
        }

        if (config.getInterceptorReceiver() != null) {
            TMSUtil.setNotificationInterceptorClass(mContext, config.getInterceptorReceiver());
        }

        if (config.isPrioritySet()) {
            TMSUtil.setNotificationPriority(mContext, config.getPriority());
        }

        if (config.isImportanceSet()) {
            TMSUtil.setNotificationChannelImportance(mContext, config.getImportance());
        }

        if (config.isDoNotDisturbSet()) {
            setDoNotDisturb(config.isDoNotDisturb());
        }

        // The time window is written only when both start and end are non-empty; supplying just
        // one of them changes nothing.
        if (!(TextUtils.isEmpty(config.getDoNotDisturbStartTime()) || TextUtils.isEmpty(config.getDoNotDisturbEndTime()))) {
            setDoNotDisturbTime(config.getDoNotDisturbStartTime(), config.getDoNotDisturbEndTime());
        }

        if (config.getLargeIconBitmap() != null) {
            // Applied after the resource-id icon, so this bitmap wins when both are present.
            setNotificationLargeIcon(config.getLargeIconBitmap());
        }

        if (config.isShowThumbnailSet()) {
            TMSUtil.setShowThumbnail(mContext, config.isShowThumbnail());
        }

        if (config.isShowLargeIconWhenExpandedSet()) {
            TMSUtil.setShowLargeIconWhenExpanded(mContext, config.isShowLargeIconWhenExpanded());
        }
    }

    /**
     * Setter for badge settings
     */
    public void setBadgeConfig(BadgeConfig config) {
        if (config == null) {
            CLog.i("BadgeConfig cannot be null");
            return;
        }

        // Each badge option is written only when its Set flag is true, the same rule the
        // notification config follows.
        if (config.isNotificationBadgeEnabledSet()) {
            TMSUtil.setNotificationBadgeEnabled(mContext, config.isNotificationBadgeEnabled());
        }

        if (config.isLauncherBadgeEnabledSet()) {
            TMSUtil.setLauncherBadgeEnabled(mContext, config.isLauncherBadgeEnabled());
        }

        if (config.isLauncherBadgeAutoUpdateEnabledSet()) {
            TMSUtil.setLauncherBadgeAutoUpdateEnabled(mContext, config.isLauncherBadgeAutoUpdateEnabled());
        }

        if (config.isLauncherBadgeAutoClearEnabledSet()) {
            TMSUtil.setLauncherBadgeAutoClearEnabled(mContext, config.isLauncherBadgeAutoClearEnabled());
        }
    }

    /**
     * Setter for default dialog settings
     */
    public void setDefaultDialogConfig(DefaultDialogConfig config) {
        // A null dialog config is ignored without any log entry.
        if (config == null) {
            return;
        }

        // Every style option is gated on its Set flag, so a partial config changes only the fields
        // it names.
        if (config.isCancellableSet()) {
            TMSUtil.setCancellable(mContext, config.isCancellable());
        }

        if (config.isCornerStyleSet()) {
            TMSUtil.setCornerStyle(mContext, config.getCornerStyle());
        }

        if (config.isHasShadowSet()) {
            TMSUtil.setHasShadow(mContext, config.isHasShadow());
        }

        if (config.isDimOnOutsideSet()) {
            TMSUtil.setDimOnOutside(mContext, config.isDimOnOutside());
        }

        if (config.isHasTransitionSet()) {
            TMSUtil.setHasTransition(mContext, config.isHasTransition());
        }

        if (config.isShowOnLockScreenSet()) {
            TMSUtil.setShowOnLockScreen(mContext, config.isShowOnLockScreen());
        }

        if (config.isBackgroundColorSet()) {
            TMSUtil.setBackgroundColor(mContext, config.getBackgroundColor());
        }

        if (config.isTitleTextColorSet()) {
            TMSUtil.setTitleTextColor(mContext, config.getTitleTextColor());
        }

        if (config.isTitleTextSizeSet()) {
            TMSUtil.setTitleTextSize(mContext, config.getTitleTextSize());
        }

        if (config.isContentTextColorSet()) {
            TMSUtil.setContentTextColor(mContext, config.getContentTextColor());
        }

        if (config.isContentTextSizeSet()) {
            TMSUtil.setContentTextSize(mContext, config.getContentTextSize());
        }

        if (config.isLeftButtonTextColorSet()) {
            TMSUtil.setLeftButtonTextColor(mContext, config.getLeftButtonTextColor());
        }

        if (config.isLeftButtonTextSizeSet()) {
            TMSUtil.setLeftButtonTextSize(mContext, config.getLeftButtonTextSize());
        }

        if (config.isLeftButtonBackgroundColorSet()) {
            TMSUtil.setLeftButtonBackgroundColor(mContext, config.getLeftButtonBackgroundColor());
        }

        if (config.isRightButtonTextColorSet()) {
            TMSUtil.setRightButtonTextColor(mContext, config.getRightButtonTextColor());
        }

        if (config.isRightButtonTextSizeSet()) {
            TMSUtil.setRightButtonTextSize(mContext, config.getRightButtonTextSize());
        }

        if (config.isRightButtonBackgroundColorSet()) {
            TMSUtil.setRightButtonBackgroundColor(mContext, config.getRightButtonBackgroundColor());
        }

        // Button texts are checked only for null, so an empty string is stored; the listener
        // actions below require a non-empty value.
        if (config.getLeftButtonText() != null) {
            TMSUtil.setLeftButtonText(mContext, config.getLeftButtonText());
        }

        if (config.getRightButtonText() != null) {
            TMSUtil.setRightButtonText(mContext, config.getRightButtonText());
        }

        if(!TextUtils.isEmpty(config.getLeftButtonClickListenerAction())) {
            TMSUtil.setLeftButtonClickListenerAction(mContext, config.getLeftButtonClickListenerAction());
        }

        if(config.getLeftButtonClickListenerReceiver() != null) {
            TMSUtil.setLeftButtonClickListenerReceiver(mContext, config.getLeftButtonClickListenerReceiver());
        }

        if(!TextUtils.isEmpty(config.getRightButtonClickListenerAction())) {
            TMSUtil.setRightButtonClickListenerAction(mContext, config.getRightButtonClickListenerAction());
        }

        if(config.getRightButtonClickListenerReceiver() != null) {
            TMSUtil.setRightButtonClickListenerReceiver(mContext, config.getRightButtonClickListenerReceiver());
        }
    }

    /**
     * Setter for network settings
     */
    public void setNetworkConfig(NetworkConfig config) {
        // A null network config is ignored; otherwise the timeout, the retry count and the backoff
        // multiplier are each written only when flagged as set.
        if (config == null) {
            return;
        }

        if (config.isNetworkTimeoutSet()) {
            TMSUtil.setNetworkTimeout(mContext, config.getNetworkTimeout());
        }

        if (config.isNetworkRetryCountSet()) {
            TMSUtil.setNetworkRetryCount(mContext, config.getNetworkRetryCount());
        }

        if (config.isNetworkBackoffMultiplierSet()) {
            TMSUtil.setNetworkBackoffMultiplier(mContext, config.getNetworkBackoffMultiplier());
        }
    }

}
