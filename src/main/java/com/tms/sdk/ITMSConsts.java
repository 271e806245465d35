/*
 * Collects the SDK's shared constants: a settings file name, SharedPreferences and stored-setting
 * keys, intent actions, JSON field names, API endpoint names, result codes, popup layout keys,
 * notification options and small int codes. Nothing here runs. Other classes read each value by
 * name, either by qualifying it with the interface or by implementing it. Every field is
 * initialized from a literal or a constant expression, so it is inlined into the classes that read
 * it, and a changed value takes effect only after those classes are recompiled. Several groups
 * reuse the same literal, so a value alone does not tell which group it belongs to.
 */
package com.tms.sdk;

import android.content.Intent;

/**
 * Fields of an interface are implicitly public, static and final, so the modifiers written on each
 * line add nothing. Lines spelled "public static final" and lines spelled "public final static"
 * mean exactly the same.
 */
public interface ITMSConsts {
	
	//TMS 설정파일
	public static final String TMS_PROPERY_NAME	= "tms.properties";
	public static final String TMS_JS_NAME		= "tms-sdk.js";
	/**
	 * Evaluates to 1,800,000 (30 * 60 * 1000). The product is computed in int and then widened to
	 * long, which is exact here because it is far below the int limit. Read as milliseconds, it is
	 * thirty minutes.
	 */
	public static final long EXPIRE_RETAINED_TIME = 30 * 60 * 1000;
	
	//SharedPreferences
	public static final String PREF_FILE_NAME 							= "pref_tms";
	public static final String PREF_APP_USER_ID 						= "pref_app_user_id";
	public static final String PREF_LAUNCHER_BADGE_COUNT 				= "pref_badge_count";
	public static final String PREF_POPUP_SETTING 						= "pref_popup_setting";
	public static final String PREF_NOTIFICATION_BADGE_COUNT			= "pref_notification_badge_count";
	public static final String PREF_READ_LIST 							= "read_list";
	public static final String PREF_CLICK_LIST 							= "click_list";
	public static final String PREF_LAST_API_TIME 						= "pref_last_api_time";
	public static final String PREF_DEVICECERT_STATUS 					= "pref_devicecert_status";
	public static final String PREF_WEB_LINK_URL 						= "pref_web_link_url";
	
	//메세지키
	public static final String KEY_MSG = "message";
	
	//etc String
	public static final String TMS_VERSION 								= "3.8.55";
	/**
	 * FLAG_Y and FLAG_N are Strings, not booleans, so tests against them must use equals(), and
	 * that comparison is case-sensitive.
	 */
	public static final String FLAG_Y	 								= "Y";
	public static final String FLAG_N	 								= "N";
	
	//MQTT 관련 
	public static final String KEY_PAYLOAD								= "org.mosquitto.android.mqtt.MSG";
	/**
	 * These MQTT actions are plain literals. An Intent matches them only when its action string is
	 * exactly equal.
	 */
	public static final String ACTION_STOP 								= "MQTT.STOP";
	public static final String ACTION_START 							= "MQTT.START";
	public static final String ACTION_RESTART 							= "MQTT.RESTART";
	public static final String ACTION_FORCE_START 						= "MQTT.FORCE_START";
	public static final String ACTION_RECONNECT 						= "MQTT.RECONNECT";
	public static final String ACTION_CHANGERECONNECT 					= "MQTT.CHANGERECONNECT";	// 사용자가 서버정보 전환시 
	/**
	 * These five take their values from the platform's Intent constants, so an action delivered by
	 * the system compares equal to them with equals().
	 */
	public static final String ACTION_BOOT_COMPLETED 					= Intent.ACTION_BOOT_COMPLETED;		//부팅완료
	public static final String ACTION_USER_PRESENT 						= Intent.ACTION_USER_PRESENT;
	public static final String ACTION_ACTION_PACKAGE_RESTARTED 			= Intent.ACTION_PACKAGE_RESTARTED;
	public static final String ACTION_POWER_CONNECTED 					= Intent.ACTION_POWER_CONNECTED;
	public static final String ACTION_POWER_DISCONNECTED 				= Intent.ACTION_POWER_DISCONNECTED;
	/**
	 * ACTION_RECEIVE and ACTION_REGISTRATION are written out as full action strings rather than
	 * taken from an Android class. Any intent compared with them must carry exactly these
	 * characters.
	 */
	public static final String ACTION_RECEIVE							= "com.google.android.fcm.intent.RECEIVE";
	public static final String ACTION_REGISTRATION 						= "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_MQTT_BUNDLE						= "MQTT_BUNDLE";
	public static final String ACTION_POLLING							= "MQTTBinder.POLLING";
	
	//gcm_start
	public static final String NO_TOKEN									= "noToken";
	//gcm_end
	
	//WebSocket	
	public static final String KEY_MSG_TYPE								= "t";
	public static final String KEY_MSG_ID								= "i";
	public static final String KEY_CONTENTS							= "c";
	public static final String PROTOCOL_TCP								= "T";
	public static final String PROTOCOL_SSL								= "S";
	
	//DB KEY
	public static final String DB_DO_NOT_DISTURB_FLAG					= "do_not_disturb_flag";
	public static final String DB_DO_NOT_DISTURB_TIME					= "do_not_disturb_time";
	public static final String DB_VIBE_FLAG								= "vibe_flag";
	public static final String DB_RING_FLAG								= "ring_flag";
	public static final String DB_MKT_FLAG								= "mkt_flag";
	public static final String DB_NOTI_FLAG								= "noti_flag";
	public static final String DB_PRIVATE_FLAG							= "private_flag";
	public static final String DB_PRIVATE_PROTOCOL						= "private_protocol";
	public static final String DB_MQTT_SERVER_TCP_URL					= "mqtt_server_tcp_url";
	public static final String DB_MQTT_SERVER_SSL_URL					= "mqtt_server_ssl_url";
	public static final String DB_YESTERDAY								= "yesterday";				
	public static final String DB_ONEDAY_LOG							= "oneday_log";
	public static final String DB_GCM_TOKEN								= "registration_id";
	public static final String DB_UUID									= "uuid";
	public static final String DB_ALERT_FLAG							= "alert_flag";
	public static final String DB_SDK_LOCK_FLAG							= "sdk_lock_flag";
	public static final String DB_ENC_KEY								= "enc_key";
	public static final String DB_LICENSE_YESTERDAY						= "license_yesterday";
	public static final String DB_LICENSE_FLAG							= "license_flag";
	public static final String DB_APP_KEY								= "app_key";
	public static final String DB_APP_KEY_CHECK							= "app_key_check";
	public static final String DB_MQTT_SERVER_CHECK						= "mqtt_server_check";
	public static final String DB_API_SERVER_CHECK						= "api_server_check";
	public static final String DB_SERVER_URL                            = "server_url";
	public static final String DB_SSL_SIGN_KEY							= "ssl_sign_key";
	public static final String DB_SSL_SIGN_PASS							= "ssl_sign_pass";
	public static final String DB_ISPOPUP_ACTIVITY						= "ispopup_activity";
	public static final String DB_API_LOG_FLAG							= "api_log_flag";
	public static final String DB_PRIVATE_LOG_FLAG						= "private_log_flag";
	public static final String DB_MAX_USER_MSG_ID						= "max_user_msg_id";
	public static final String DB_CUST_ID								= "cust_id";
	public static final String DB_LOGINED_CUST_ID						= "logined_cust_id";
	public static final String DB_LOGINED_STATE							= "logined_state";
	public static final String DB_APP_USER_ID							= "app_user_id";
	public static final String DB_NOTIORPOPUP_SETTING					= "notiorpopup_setting";
	/**
	 * The later DB_ constants switch from snake_case to camelCase literals such as
	 * "largeIconBitmap" and "networkTimeout". Lookups use each literal exactly as written, so the
	 * style of the constant's name says nothing about the stored key.
	 */
	public final static String DB_NOTI_CHANNEL_ID                       = "noti_channel_id";
	public final static String DB_LAUNCHER_BADGE_ENABLED                = "launcher_badge_enabled";
    public final static String DB_LAUNCHER_BADGE_AUTO_UPDATE_ENABLED    = "launcher_badge_auto_update_enabled";
    public final static String DB_LAUNCHER_BADGE_AUTO_CLEAR_ENABLED     = "launcher_badge_auto_clear_enabled";
    public final static String DB_CAN_MODIFY_NOTIFICATION_CHANNEL_BY_USER = "can_modify_notification_channel_by_user";
    public final static String DB_NOTIFICATION_STACKABLE                = "notification_stackable";
    public final static String DB_NOTIFICATION_CHANNEL_NAME             = "notification_channel_name";
    public final static String DB_NOTIFICATION_CHANNEL_MUTED_NAME       = "notification_channel_muted_name";
    public final static String DB_NOTIFICATION_CHANNEL_DESCRIPTION      = "notification_channel_description";
    public final static String DB_NOTIFICATION_CHANNEL_MUTED_DESCRIPTION = "notification_channel_muted_description";
    public final static String DB_NOTIFICATION_IMPORTANCE               = "notification_importance";
    public final static String DB_NOTIFICATION_PRIORITY                 = "notification_priority";
    public final static String DB_NOTIFICATION_SHOW_THUMBNAIL           = "notification_show_thumbnail";
    public final static String DB_NOTIFICATION_SHOW_LARGE_ICON_WHEN_EXPANDED  = "notification_show_large_icon_when_expanded";
    public final static String DB_LARGE_ICON_BITMAP                     = "largeIconBitmap";
    public final static String DB_NOTIFICATION_COLORIZED                     = "notification_colorized";
    /**
     * The interceptor setting is split into an action key and a receiver key. The dialog button
     * click listeners below use the same action/receiver pairing.
     */
    public final static String DB_NOTIFICATION_INTERCEPTOR_ACTION       = "notificationInterceptorAction";
    public final static String DB_NOTIFICATION_INTERCEPTOR_RECEIVER     = "notificationInterceptorReceiver";
    public final static String DB_NETWORK_TIMEOUT                       = "networkTimeout";
    public final static String DB_NETWORK_RETRY_COUNT                   = "networkRetryCount";
    public final static String DB_NETWORK_BACKOFF_MULTIPLIER            = "networkBackoffMultiplier";
    
    /**
     * The DB_DEFAULT_DIALOG_ keys hold bare names such as "isCancellable" or "backgroundColor",
     * with no dialog prefix. Any other key with the same literal in the same store would address
     * the same value.
     */
    public final static String DB_DEFAULT_DIALOG_IS_CANCELLABLE = "isCancellable";
    public final static String DB_DEFAULT_DIALOG_IS_DIM_ON_OUTSIDE = "isDimOnOutside";
    public final static String DB_DEFAULT_DIALOG_SHOW_ON_LOCK_SCREEN = "showOnLockScreen";
    public final static String DB_DEFAULT_DIALOG_HAS_SHADOW = "hasShadow";
    public final static String DB_DEFAULT_DIALOG_HAS_TRANSITION = "hasTransition";
    public final static String DB_DEFAULT_DIALOG_TITLE_TEXT_COLOR = "titleTextColor";
    public final static String DB_DEFAULT_DIALOG_TITLE_TEXT_SIZE = "titleTextSize";
    public final static String DB_DEFAULT_DIALOG_CONTENT_TEXT_COLOR = "contentTextColor";
    public final static String DB_DEFAULT_DIALOG_CONTENT_TEXT_SIZE = "contentTextSize";
    public final static String DB_DEFAULT_DIALOG_LEFT_BUTTON_TEXT = "leftButtonText";
    public final static String DB_DEFAULT_DIALOG_LEFT_BUTTON_TEXT_COLOR = "leftButtonTextColor";
    public final static String DB_DEFAULT_DIALOG_LEFT_BUTTON_TEXT_SIZE = "leftButtonTextSize";
    public final static String DB_DEFAULT_DIALOG_LEFT_BUTTON_BACKGROUND_COLOR = "leftButtonBackgroundColor";
    /**
     * Each dialog button stores its listener as two entries: an action under one key and a
     * receiver under another, one pair for the left button and one for the right.
     */
    public final static String DB_DEFAULT_DIALOG_LEFT_BUTTON_CLICK_LISTENER_ACTION = "leftButtonClickListenerAction";
    public final static String DB_DEFAULT_DIALOG_LEFT_BUTTON_CLICK_LISTENER_RECEIVER = "leftButtonClickListenerReceiver";
    public final static String DB_DEFAULT_DIALOG_RIGHT_BUTTON_TEXT = "rightButtonText";
    public final static String DB_DEFAULT_DIALOG_RIGHT_BUTTON_TEXT_COLOR = "rightButtonTextColor";
    public final static String DB_DEFAULT_DIALOG_RIGHT_BUTTON_TEXT_SIZE = "rightButtonTextSize";
    public final static String DB_DEFAULT_DIALOG_RIGHT_BUTTON_BACKGROUND_COLOR = "rightButtonBackgroundColor";
    public final static String DB_DEFAULT_DIALOG_RIGHT_BUTTON_CLICK_LISTENER_ACTION = "rightButtonClickListenerAction";
    public final static String DB_DEFAULT_DIALOG_RIGHT_BUTTON_CLICK_LISTENER_RECEIVER = "rightButtonClickListenerReceiver";
    public final static String DB_DEFAULT_DIALOG_BACKGROUND_COLOR = "backgroundColor";
    public final static String DB_DEFAULT_DIALOG_CORNER_STYLE = "cornerStyle";
	/**
	 * KEY_API_DEFAULT and KEY_DATA both hold "d", so either constant reads the same JSON field.
	 * KEY_ENC_PARAM "data" is a different field.
	 */
	public static final String KEY_API_CODE								= "code";
	public static final String KEY_API_DEFAULT							= "d";
	public static final String KEY_API_MSG								= "msg";
	public static final String KEY_DATA									= "d";
	public static final String KEY_ENC_PARAM							= "data";
	
	//CODE
	public static final String CODE_SUCCESS								= "000";        //SUCCESS
	public static final String CODE_NULL_PARAM							= "100";        //NULL PARAM ERROR		(필수파라미터 누락)
	public static final String CODE_WRONG_SIZE_PARAM					= "101";        //파라미터 SIZE ERROR
	public static final String CODE_INNER_ERROR							= "200";        //INNER ERROR			(내부 에러)
	public static final String CODE_SESSION_EXPIRED						= "901";        //SESSION EXPIRED ERROR	(장비인증실패)
	public static final String CODE_CONNECTION_ERROR					= "902";        //CONNECTION ERROR		(네트워크 연결실패)
	public static final String CODE_NOT_RESPONSE						= "903";        //NOT RESPONSE			(서버장애(500에러))
	/**
	 * Declaration order is not numeric: codes 102 to 106 come after the 9xx codes, and 106 comes
	 * before 105. Do not rely on position when reading or extending this list.
	 */
	public static final String CODE_WRONG_PARAM							= "102";        //PARAMETER String ERROR
	public static final String CODE_DECRPYT_FAIL						= "103";        //Decryption fail		(복호화 실패)
	public static final String CODE_PARSING_JSON_ERROR					= "104";        //Parsing Json fail		(JSON 파싱에러)
	public static final String CODE_ENCRYPT_ERROR						= "106";		//Encryption fail   	(암호화 실패)
	public static final String CODE_WRONG_SESSION						= "105";		//Wrong Session			(장비인증 상태 한시간이내 만료)
	public static final String CODE_API_INVALID							= "109";
	public static final String CODE_EXTRA_ERROR							= "201";
	public static final String CODE_URL_IS_NULL							= "904";		//url null				(URL NULL)
	public static final String CODE_PARAMS_IS_NULL						= "905";		//params is null 		(PARAM is null)
	public static final String CODE_LICENSE_PENDING						= "906";		//license pending 		(LICENSE PENDING)
	public static final String CODE_LICENSE_EXPIRED						= "907";		//license expired 		(LICENSE EXPIRED)

	
	//json key
	public static final String KEY_APP_USER_ID							= "id";				//app_user_id
	
	//API
	public static final String API_GET_SIGNKEY 							= "getSignKey.m";
	public static final String API_LOGOUT								= "logout.m";
	public static final String API_LOGIN								= "login.m";
	public static final String API_NEW_MSG								= "newMsg.m";
	public static final String API_READ_MSG								= "readMsg.m";
	public static final String API_CLICK_MSG							= "clickMsg.m";
	public static final String API_COLLECT_LOG							= "collectLog.m";
	public static final String API_DEVICE_CERT							= "deviceCert.m";
	public static final String API_SET_CONFIG							= "setConfig.m";
	
	
	//DB default XML
	public static final String POPUP_BACKGROUND_COLOR					= "popup_background_color";
	public static final String POPUP_BACKGROUND_RES_ID					= "popup_background_res_id";
	public static final String POPUP_ACTIVITY							= "popup_activity";
	
	// job scheduler
	public static final int JOB_SCHEDULER_ID = 1 << 12;
	public static final int JOB_SCHEDULER_ID_NETWORK_CHANGED = JOB_SCHEDULER_ID + 1;
	public static final long JOB_SCHEDULER_INTERVAL = 1000;
	
	public static final String TOP_LAYOUT_FLAG							= "top_layout_flag";
	public static final String TOP_BACKGROUND_COLOR						= "top_background_color";
	public static final String TOP_BACKGROUND_RES_ID					= "top_background_res_id";
	
	/**
	 * TOP_TITLE_TYEP is a key. Going by the trailing comments, TOP_TITLE_TEXT ("text") and
	 * TOP_TITLE_IMAGE ("image") are its two values. The other TOP_ constants are themselves keys.
	 */
	public static final String TOP_TITLE_TYEP							= "top_title_type";		//text or image
	
	public static final String TOP_TITLE_TEXT							= "text";				//text
	public static final String TOP_TITLE_TEXT_COLOR						= "top_text_color";
	public static final String TOP_TITLE_SIZE							= "top_text_size";
	
	
	public static final String TOP_TITLE_IMAGE							= "image";				//image
	public static final String TOP_TITLE_RES_ID							= "top_title_res_id";	
	
	public static final String TOP_TITLE_TEXT_DATA						= "top_title_text_data";

	public static final String CONTENT_BACKGROUND_COLOR					= "content_background_color";
	public static final String CONTENT_BACKGROUND_RES_ID				= "content_background_res_id";
	public static final String CONTENT_TEXT_COLOR						= "content_text_color";
	public static final String CONTENT_TEXT_SIZE						= "content_text_size";
	
	/**
	 * Both BOTTOM_BACKGROUND_ literals contain a capital B ("bottom_Background_…"). Key lookup is
	 * case-sensitive, so the value is found only through these exact strings.
	 */
	public static final String BOTTOM_BACKGROUND_COLOR					= "bottom_Background_color";
	public static final String BOTTOM_BACKGROUND_RES_ID					= "bottom_Background_res_id";
	
	public static final String BOTTOM_BTN_RES_ID						= "bottom_btn_res_id";
	public static final String BOTTOM_BTN_TEXT_NAME						= "bottom_btn_text_name";
	public static final String BOTTOM_BTN_TEXT_SIZE						= "bottom_btn_text_size";
	public static final String BOTTOM_BTN_TEXT_CLICKLISTENER			= "bottom_btn_text_clickListener";
	public static final String BOTTOM_BTN_TEXT_STATE					= "bottom_btn_text_state";	
	public static final String BOTTOM_BTN_TEXT_COLOR					= "bottom_btn_text_color";
	public static final String BOTTOM_BTN_RICH_CLICKLISTENER			= "bottom_btn_rich_clickListener";
	/**
	 * BOTTOM_TEXT_BTN_COUNT and BOTTOM_RICH_BTN_COUNT are separate keys, one for text buttons and
	 * one for rich buttons, matching the split between the text and rich click-listener keys
	 * above.
	 */
	public static final String BOTTOM_TEXT_BTN_COUNT					= "bottom_text_btn_count";
	public static final String BOTTOM_RICH_BTN_COUNT					= "bottom_rich_btn_count";
	public static final String WEB_LINK_RICH_TOUCHLISTENER				= "web_link_rich_touchListener";
	/**
	 * The XML_ keys come in text/rich pairs for the layout resource id, button type and button tag
	 * name. Each pair mirrors the text/rich split of the bottom button keys.
	 */
	public static final String XML_AND_DEFAULT_FLAG						= "xml_and_default_flag";
	public static final String XML_LAYOUT_TEXT_RES_ID					= "layout_text_res_id";
	public static final String XML_LAYOUT_RICH_RES_ID					= "layout_rich_res_id";
	public static final String XML_TEXT_BUTTON_TYPE						= "xml_text_button_type";
	public static final String XML_RICH_BUTTON_TYPE						= "xml_rich_button_type";
	public static final String XML_TEXT_BUTTON_TAG_NAME					= "xml_text_button_tag_name";
	public static final String XML_RICH_BUTTON_TAG_NAME					= "xml_rich_button_tag_name";
	
	/**
	 * TYPE_PREV and LICENSE_PENDING are both "P", and TYPE_NEXT equals FLAG_N "N". A single letter
	 * carries meaning only alongside the field it is compared with.
	 */
	public static final String TYPE_PREV								= "P";
	public static final String TYPE_NEXT								= "N";
	public static final String LICENSE_EXPIRED							= "E";
	public static final String LICENSE_PENDING							= "P";

	public static final String RECEIVER_CHANGE_POPUP					= "receiver_popup_change";
	
	/**
	 * GET and POST share one int space with the view codes below. TEXTVIEW also holds 1, so within
	 * one switch POST and TEXTVIEW would land on the same case. The codes 2 to 8 are each used
	 * once.
	 */
	public static final int GET											= 0;
	public static final int POST										= 1;
	public static final int LINEARLAYOUT								= 2;
	public static final int WEBVIEW										= 3;
	public static final int PROGRESSBAR									= 4;
	public static final int IMAGEVIEW									= 5;
	public static final int BUTTON_VIEW									= 6;
	public static final int IMAGE_BUTTON								= 7;
	public static final int RELATIVELAYOUT								= 8;
	public static final int TEXTVIEW									= 1;
	
	public static final int INTERVAL_COUNT_16							= 16;
	
	/**
	 * PRE_DOWNLOAD_SERVER_URL holds the key "download_server_url", not an address.
	 */
	public static final String PRE_DOWNLOAD_SERVER_URL                  = "download_server_url";

	/**
	 * The PRO_ constants are key names. Only PRO_APP_KEY repeats a DB_ literal; every other PRO_
	 * literal is unique among the keys in this interface.
	 */
	public static final String PRO_MQTT_TIME_OUT_FLAG					= "mqtt_time_out_flag";	
	public static final String PRO_MQTT_SERVER_KEEPALIVE				= "mqtt_server_keepalive";
	public static final String PRO_MQTT_SERVER_URL_SSL					= "mqtt_server_url_ssl";
	public static final String PRO_MQTT_SERVER_URL_TCP					= "mqtt_server_url_tcp";
	public static final String PRO_MQTT_FLAG							= "mqtt_flag";
	public static final String PRO_MQTT_POLLING_FLAG					= "mqtt_polling_flag";
	public static final String PRO_MQTT_POLLING_INTERVAL				= "mqtt_polling_interval";
	public static final String PRO_SCREEN_WAKEUP_FLAG					= "screen_wakeup_flag";
	public static final String PRO_MQTT_WAKEUP_TIME						= "mqtt_wakeup_time";
	public static final String PRO_DEBUG_FLAG							= "debug_flag";
	public static final String PRO_DEBUG_TAG							= "debug_tag";
	public static final String PRO_DEBUG_LOG_FLAG						= "debug_log_falg";
	public static final String PRO_APP_KEY								= "app_key";
	public static final String PRO_NOTI_RECEIVER_ACTION					= "noti_receiver_action";
	public static final String PRO_NOTI_RECEIVER_CLASS					= "noti_receiver_class";
	public static final String PRO_PUSH_RECEIVER_ACTION					= "push_receiver_action";
	public static final String PRO_PUSH_RECEIVER_CLASS					= "push_receiver_class";
	/**
	 * PRO_PUSH_POPUP_SHOWINT_FLAG holds "push_popup_showing_flag". The value, not the constant's
	 * name, is what gets looked up.
	 */
	public static final String PRO_PUSH_POPUP_SHOWINT_FLAG				= "push_popup_showing_flag";
	public static final String PRO_PUSH_POPUP_ACTIVITY					= "push_popup_activity";
	public static final String PRO_PUSH_POPUP_SHOWING_TIME				= "push_popup_showing_time";
	public static final String PRO_API_SERVER_URL						= "api_server_url";
	public static final String PRO_NOTI_GROUP_FLAG						= "noti_group_flag";
	public static final String PRO_NOTI_O_BADGE							= "noti_o_badge";
	public static final String PRO_ENABLE_TMS_UUID						= "enable_TmsUUID";
	public static final String PRO_GCM_PROJECT_ID						= "gcm_project_id";
	public static final String PRO_BIG_TEXT_MODE						= "big_text_mode";
	
	/**
	 * TITLE_TEXT_DEFAULT_SIZE (25) is larger than TEXT_DEFAULT_SIZE (15). The two are plain ints
	 * with no unit attached.
	 */
	public static final int TEXT_DEFAULT_SIZE = 15;
	public static final int TITLE_TEXT_DEFAULT_SIZE = 25;

	public static final String KEY_IMG				= "img";
	public static final String KEY_FRAME_DELAY_TIME	= "ft";
	
	/**
	 * The action string starts with the SDK's own package name, com.tms.sdk, which sets it apart
	 * from shorter action names such as the MQTT ones.
	 */
	public static final String RECEIVER_PUSH			= "com.tms.sdk.push";
	
	// notification defaults
	public static final int NOTIFICATION_DEFAULT_COLOR = 0;
	public static final int NOTIFICATION_DEFAULT_SOUND = 0;
	public static final int NOTIFICATION_NO_LARGE_ICON = -1;
	
	// notification category
	public static final String NOTIFICATION_CATEGORY_SLIDE              = "S";
	public static final String NOTIFICATION_CATEGORY_ANIMATED           = "A";
	
	// notification style constants
	public static final String NOTIFICATION_STYLE_DEFAULT               = "D";
	public static final String NOTIFICATION_STYLE_CONVERSATION          = "C";
	public static final String NOTIFICATION_STYLE_MEDIA                 = "M";
	public static final String NOTIFICATION_STYLE_FULL_IMAGE            = "F";
	public static final String NOTIFICATION_STYLE_YOUTUBE               = "Y";
	
	// license status
	public static final String LICENSE_ACTIVITY = "A";
	
	
	//DEVICECERT
	public static final String DEVICECERT_PENDING = "devicecert_pending";
	public static final String DEVICECERT_PROGRESS = "devicecert_progress";
	public static final String DEVICECERT_COMPLETE = "devicecert_complete";
	public static final String DEVICECERT_FAIL = "devicecert_fail";
	
	// attachment keys
	public static final String KEY_NOTI_IMG = "notiImg";
	public static final String KEY_NOTI_MSG = "notiMsg";
	public static final String KEY_NOTI_TITLE = "notiTitle";
	public static final String KEY_STYLE = "style";
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_COLORIZE = "colorize";
    public static final String KEY_THUMBNAIL = "thumbnail";
    // attachment bundle keys
    public static final String KEY_NOTIFICATION_ID = "notificationId";
    public static final String KEY_REMOTE_MESSAGE = "remoteMessage";
    public static final String KEY_SOUND = "sound";
}
