/*
 * Wraps a TMSPopupUtil in a lazily created singleton and forwards each styling, layout and
 * listener setter to it. Callers configure a notification popup through these setters, then call
 * commit to hand the settings to saveMapData. If the first getInstance call is the four-argument
 * one with popupState true, construction applies a fixed default look with two text buttons and
 * one rich button. The button and link listeners act on the popup Activity that the util returns.
 * Close finishes it. Detail records the message as read, broadcasts the launching intent's extras
 * and finishes. A link touch records the read and opens the web link URL.
 */
package com.tms.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.ProPertiesFileUtil;
import com.tms.sdk.common.util.TMSPopupUtil;
import com.tms.sdk.common.util.TMSUtil;

import java.io.Serializable;

@SuppressWarnings({ "static-access", "serial" })
@Deprecated
public class TMSPopup implements ITMSConsts, Serializable {
    private static final long serialVersionUID = 1L;
    // Neither overload replaces the instance once it is set, so only the Context from the first
    // call reaches setParmSetting.
    private static TMSPopup instance = null;
    // The four-argument getInstance rewrites these statics on every call. InitSetting reads
    // mPopupState and mstrPackName only when the instance is first built, while setDefaultPopup
    // reads mstrTitleName each time it runs.
    private static Boolean mPopupState = false;
    private static String mstrPackName = "";
    private static String mstrTitleName = "";

    // Every setter and listener below goes through this object, and the constructor always sets it
    // before anything else can use it.
    public TMSPopupUtil mTmsPopUtil = null;

    public TMSPopup(Context context) {
        InitSetting(context);
    }

    // Java runs the field initializers of closeBtnEvent, detailBtnEvent and touchEvent before this
    // constructor body, so setDefaultPopup can register them here without seeing null. A null
    // popupState makes the unboxing in the if throw a NullPointerException.
    private void InitSetting(Context context) {
        mTmsPopUtil = new TMSPopupUtil();
        mTmsPopUtil.setParmSetting(context);
        mTmsPopUtil.setPackageName(mstrPackName);
        if (mPopupState) {
            // This branch runs only when mPopupState is true, so the negation always passes false.
            setXmlAndDefaultFlag(!mPopupState);
            setDefaultPopup();
        }
    }

    public static TMSPopup getInstance(Context context) {
        if (instance == null) {
            instance = new TMSPopup(context);
        }
        return instance;
    }

    // Example: a first call with popupState true builds the instance with the default look titled
    // strTitleName. A later call with a new title only updates mstrTitleName, and that takes
    // effect the next time setDefaultPopup is called.
    public static TMSPopup getInstance(Context context, String strPackName, Boolean popupState, String strTitleName) {
        mPopupState = popupState;
        mstrPackName = strPackName;
        mstrTitleName = strTitleName;

        if (instance == null) {
            instance = new TMSPopup(context);
        }
        return instance;
    }

    private void hideNotification(Context context) {
        context.getSystemService("notification");
    }

    public void commit() {
        mTmsPopUtil.saveMapData();
    }

    public Activity getActivity() {
        return mTmsPopUtil.getActivity();
    }

    public String getWebLinkUrl() {
        return mTmsPopUtil.getWebLinkUrl();
    }

    public void setBottomBackColor(int r, int g, int b, int a) {
        mTmsPopUtil.setBottomBackColor(r, g, b, a);
    }

    public void setBottomBackImgResource(String bottomBackImgResource) {
        mTmsPopUtil.setBottomBackImgResource(bottomBackImgResource);
    }

    public void setBottomBtnImageResource(String... btnImageResource) {
        mTmsPopUtil.setBottomBtnImageResource(btnImageResource);
    }

    public void setBottomBtnTextColor(int r, int g, int b) {
        mTmsPopUtil.setBottomBtnTextColor(r, g, b);
    }

    public void setBottomBtnTextName(String... btnTextName) {
        mTmsPopUtil.setBottomBtnTextName(btnTextName);
    }

    public void setBottomBtnTextSize(int btnTextSize) {
        mTmsPopUtil.setBottomBtnTextSize(btnTextSize);
    }

    public void setBottomRichBtnCount(int btnCount) {
        mTmsPopUtil.setBottomRichBtnCount(btnCount);
    }

    public void setBottomTextBtnCount(int bottomBtnCount) {
        mTmsPopUtil.setBottomTextBtnCount(bottomBtnCount);
    }

    public void setBottomTextViewFlag(Boolean bottomTextViewFlag) {
        mTmsPopUtil.setBottomTextViewFlag(bottomTextViewFlag);
    }

    public void setContentBackColor(int r, int g, int b, int a) {
        mTmsPopUtil.setContentBackColor(r, g, b, a);
    }

    public void setContentBackImgResource(String contentbackImgResource) {
        mTmsPopUtil.setContentBackImgResource(contentbackImgResource);
    }

    public void setContentTextColor(int r, int g, int b) {
        mTmsPopUtil.setContentTextColor(r, g, b);
    }

    public void setContentTextSize(int contentTextSize) {
        mTmsPopUtil.setContentTextSize(contentTextSize);
    }

    // Applies a grey background with alpha 200, a white text title from mstrTitleName and white
    // content text. The two bottom text button labels pair in order with closeBtnEvent and
    // detailBtnEvent. commit comes last so that everything set here is what gets saved.
    public void setDefaultPopup() {

        setPopUpBackColor(128, 128, 128, 200);
        setTopLayoutFlag(true);
        setTopTitleType("text");
        setTopTitleTextColor(255, 255, 255);
        setTopTitleName(mstrTitleName);
        setContentTextColor(255, 255, 255);
        setBottomTextBtnCount(2);
        setBottomRichBtnCount(1);
        setBottomTextViewFlag(false);
        setBottomBtnTextName("닫기", "자세히 보기");
        setTextBottomBtnClickListener(closeBtnEvent, detailBtnEvent);
        setRichBottomBtnClickListener(closeBtnEvent);
        setRichLinkTouchListener(touchEvent);

        commit();
    }

    public void setLayoutXMLRichResId(String layoutXMLRichResId) {
        mTmsPopUtil.setLayoutXMLRichResId(layoutXMLRichResId);
    }

    public void setLayoutXMLTextResId(String layoutXMLTextResId) {
        mTmsPopUtil.setLayoutXMLTextResId(layoutXMLTextResId);
    }

    public void setPopUpBackColor(int r, int g, int b, int a) {
        mTmsPopUtil.setPopUpBackColor(r, g, b, a);
    }

    public void setPopupBackImgResource(String PopupbackImgResource) {
        mTmsPopUtil.setPopupBackImgResource(PopupbackImgResource);
    }

    public void setRichBottomBtnClickListener(TMSPopupUtil.btnEventListener... btnEvents) {
        // The cast hands the array itself to the util's Object varargs parameter instead of
        // wrapping it as one element.
        mTmsPopUtil.setRichBottomBtnClickListener((Object[]) btnEvents);
    }

    public void setRichLinkTouchListener(TMSPopupUtil.touchEventListener touchEvent) {
        mTmsPopUtil.setRichLinkTouchListener(touchEvent);
    }

    public void setTextBottomBtnClickListener(TMSPopupUtil.btnEventListener... btnEvents) {
        mTmsPopUtil.setTextBottomBtnClickListener((Object[]) btnEvents);
    }

    public void setTopBackColor(int r, int g, int b, int a) {
        mTmsPopUtil.setTopBackColor(r, g, b, a);
    }

    public void setTopBackImgResource(String topbackImgResource) {
        mTmsPopUtil.setTopBackImgResource(topbackImgResource);
    }

    public void setTopLayoutFlag(Boolean topLayoutFlag) {
        mTmsPopUtil.setTopLayoutFlag(topLayoutFlag);
    }

    public void setTopTitleImgResource(String titleImgResource) {
        mTmsPopUtil.setTopTitleImgResource(titleImgResource);
    }

    public void setTopTitleName(String titleName) {
        mTmsPopUtil.setTopTitleName(titleName);
    }

    public void setTopTitleTextColor(int r, int g, int b) {
        mTmsPopUtil.setTopTitleTextColor(r, g, b);
    }

    public void setTopTitleTextSize(int titleTextSize) {
        mTmsPopUtil.setTopTitleTextSize(titleTextSize);
    }

    public void setTopTitleType(String topTitleType) {
        mTmsPopUtil.setTopTitleType(topTitleType);
    }

    public void setXMLRichButtonTagName(String... Button) {
        mTmsPopUtil.setXMLRichButtonTagName(Button);
    }

    public void setXMLRichButtonType(String... Button) {
        mTmsPopUtil.setXMLRichButtonType(Button);
    }

    public void setXMLTextButtonTagName(String... Button) {
        mTmsPopUtil.setXMLTextButtonTagName(Button);
    }

    public void setXMLTextButtonType(String... Button) {
        mTmsPopUtil.setXMLTextButtonType(Button);
    }

    public void setXmlAndDefaultFlag(Boolean XmlAndDefaultFlag) {
        mTmsPopUtil.setXmlAndDefaultFlag(XmlAndDefaultFlag);
    }

    /**
     * 읽은 메시지 정보를 read 목록에 추가합니다.
     */
    public void startClickEvent() {
        CLog.d(String.format("msgId:%s", mTmsPopUtil.getMsgId()));
        TMSUtil.addReadMsgBatchListToPrefs(getActivity(), "read_list", TMSUtil.getReadParam(mTmsPopUtil.getMsgId()));
    }

    // Marks the message as read first, then notifies the app with a broadcast that carries a copy
    // of the popup Activity's launching extras.
    public void startNotiReceiver() {
        CLog.d(String.format("msgId:%s", mTmsPopUtil.getMsgId()));
        TMSUtil.addReadMsgBatchListToPrefs(getActivity(), "read_list", TMSUtil.getReadParam(mTmsPopUtil.getMsgId()));

        Intent innerIntent = null;

        // A receiver class named in the properties file gets an explicit Intent. If the name is
        // absent, or if Class.forName or building the Intent throws, the exception is only logged
        // and innerIntent stays null, so the action fallback below is used.
        String NOTI_RECEIVER_CLASS = ProPertiesFileUtil.getString(getActivity(), "noti_receiver_class");
        if (NOTI_RECEIVER_CLASS != null) {
            try {
                Class cls;
                cls = Class.forName(NOTI_RECEIVER_CLASS);
                innerIntent = new Intent(getActivity(), (cls)).putExtras(getActivity().getIntent().getExtras());
            } catch (Exception e) {
                CLog.e(e.getMessage());
            }
        }

        // 수신 클래스가 없으면 action 브로드캐스트로 전달
        if (innerIntent == null) {
            CLog.d("innerIntent == null");
            String NOTI_RECEIVER_ACTION = ProPertiesFileUtil.getString(getActivity(), "noti_receiver_action");
            // Without a configured action, the broadcast uses the built-in default action string.
            if (NOTI_RECEIVER_ACTION == null)
                NOTI_RECEIVER_ACTION = "com.tms.sdk.notification";
            innerIntent = new Intent(NOTI_RECEIVER_ACTION).putExtras(getActivity().getIntent().getExtras());
        }

        getActivity().sendBroadcast(innerIntent);
    }

    // setDefaultPopup registers this for the first text button and for the single rich button, and
    // it only finishes the popup Activity.
    private final TMSPopupUtil.btnEventListener closeBtnEvent = new TMSPopupUtil.btnEventListener() { // 닫기
        private static final long serialVersionUID = 1L;

        @Override
        public void onClick() {
            getActivity().finish();
        }
    };

    // The broadcast is sent while the Activity is still open, and the popup is closed afterwards.
    private final TMSPopupUtil.btnEventListener detailBtnEvent = new TMSPopupUtil.btnEventListener() { // 자세히 보기
        private static final long serialVersionUID = 1L;

        @Override
        public void onClick() {
            startNotiReceiver();
            getActivity().finish();
        }
    };

    // Registered for rich-content link touches. It records the read through startClickEvent before
    // opening getWebLinkUrl with a VIEW intent.
    private final TMSPopupUtil.touchEventListener touchEvent = new TMSPopupUtil.touchEventListener() { // 링크 터치: 브라우저 열기
        private static final long serialVersionUID = 1L;

        @Override
        public void onTouch() {
            // read 전달
            startClickEvent();

            Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(getWebLinkUrl()));
            browserIntent.setFlags(0x78010000);
            getActivity().startActivity(browserIntent);
        }
    };
}
