/*
 * Groups integer identifiers into nested holder classes by kind: layouts, strings, views, styles,
 * dimensions and styleable attributes. Every member is a static final literal, so each nested
 * class serves only as a namespace and a lookup is a plain field read. In Styleable, each int[]
 * lists attribute IDs and the plain int constants beside it are positions into that array, so the
 * two must be kept in step.
 */
package com.pridalio.android.paycologin;

/**
 * Holds no state of its own; all access goes through the nested classes' static fields.
 */
public final class ResourceIds {

    /**
     * Both names here reappear in ViewIds with different values, so the enclosing class, not the
     * field name, decides which ID a caller gets.
     */
    public static final class LayoutIds {
        /**
         * These are compile-time constants, so the compiler copies each value into every class
         * that reads it, and changing a number here needs those classes rebuilt.
         */
        public static final int com_pridalio_android_paycologin_auth_webview = 2131296286;
        public static final int com_pridalio_android_paycologin_title_menu_view = 2131296287;
    }

    /**
     * The literals do not always step by one, so an ID must never be computed from a neighbour's
     * value.
     */
    public static final class StringIds {
        public static final int com_pridalio_android_paycologin_auth_fail_msg = 2131427393;
        public static final int com_pridalio_android_paycologin_auth_login_fail_msg = 2131427394;
        public static final int com_pridalio_android_paycologin_auth_logout_fail_msg = 2131427395;
        public static final int com_pridalio_android_paycologin_cancel = 2131427396;
        public static final int com_pridalio_android_paycologin_confirm = 2131427397;
        public static final int com_pridalio_android_paycologin_loading_msg = 2131427398;
        public static final int com_pridalio_android_paycologin_network_state_not_available = 2131427399;
        public static final int com_pridalio_android_paycologin_retry = 2131427400;
        public static final int com_pridalio_android_paycologin_server_join_zone_error_msg = 2131427401;
        public static final int com_pridalio_android_paycologin_server_login_zone_error_msg = 2131427402;
        public static final int com_pridalio_android_paycologin_webview_error = 2131427403;
        public static final int com_pridalio_android_paycologin_webview_error_msg = 2131427404;
        public static final int common_google_play_services_enable_button = 2131427405;
        public static final int common_google_play_services_enable_text = 2131427406;
        public static final int common_google_play_services_enable_title = 2131427407;
        public static final int common_google_play_services_install_button = 2131427408;
        public static final int common_google_play_services_install_title = 2131427410;
        public static final int common_google_play_services_notification_ticker = 2131427412;
        public static final int common_google_play_services_unknown_issue = 2131427413;
        public static final int common_google_play_services_unsupported_text = 2131427414;
        public static final int common_google_play_services_update_button = 2131427415;
        public static final int common_google_play_services_update_text = 2131427416;
        public static final int common_google_play_services_update_title = 2131427417;
        public static final int common_google_play_services_updating_text = 2131427418;
        public static final int common_google_play_services_wear_update_text = 2131427419;
        public static final int common_open_on_phone = 2131427420;
        public static final int common_signin_button_text = 2131427421;
        public static final int common_signin_button_text_long = 2131427422;
    }

    /**
     * Short names such as none and wrap_content share one namespace with the prefixed ones, and
     * Java rejects a duplicate field name, so each new entry needs a name not already used here.
     */
    public static final class ViewIds {
        public static final int adjust_height = 2131165213;
        public static final int adjust_width = 2131165214;
        public static final int auto = 2131165220;
        /**
         * Same name as the LayoutIds constant but a different value; the two are not
         * interchangeable.
         */
        public static final int com_pridalio_android_paycologin_auth_webview = 2131165245;
        public static final int com_pridalio_android_paycologin_auth_webview_empty = 2131165246;
        public static final int com_pridalio_android_paycologin_main_center_icon = 2131165247;
        public static final int com_pridalio_android_paycologin_main_center_layout = 2131165248;
        public static final int com_pridalio_android_paycologin_main_center_title = 2131165249;
        public static final int com_pridalio_android_paycologin_main_left_icon = 2131165250;
        public static final int com_pridalio_android_paycologin_main_right_icon = 2131165251;
        public static final int com_pridalio_android_paycologin_main_right_icon_layout = 2131165252;
        public static final int com_pridalio_android_paycologin_title_menu_view = 2131165253;
        public static final int com_pridalio_android_paycologin_titlebar_layout = 2131165254;
        public static final int com_pridalio_android_paycologin_titlebar_left_button_layout = 2131165255;
        public static final int dark = 2131165262;
        public static final int icon_only = 2131165304;
        public static final int light = 2131165311;
        public static final int none = 2131165323;
        public static final int normal = 2131165324;
        public static final int standard = 2131165393;
        public static final int wide = 2131165420;
        public static final int wrap_content = 2131165422;
    }

    /**
     * Two of these names also appear in Dimens with different values, for example the
     * alert_dialog_text_T1 entry, so the nested class must always be qualified.
     */
    public static final class StyleRes {
        public static final int Theme_IAPTheme = 2131493153;
        public static final int com_pridalio_android_paycologin_alert_dialog_text_T1 = 2131493241;
        public static final int com_pridalio_android_paycologin_theme_paycologin = 2131493242;
        public static final int com_pridalio_android_paycologin_title_menu_text_T1 = 2131493243;
    }

    public static final class Dimens {
        public static final int com_pridalio_android_paycologin_alert_dialog_padding_bottom = 2131034189;
        public static final int com_pridalio_android_paycologin_alert_dialog_padding_left = 2131034190;
        public static final int com_pridalio_android_paycologin_alert_dialog_padding_right = 2131034191;
        public static final int com_pridalio_android_paycologin_alert_dialog_padding_top = 2131034192;
        public static final int com_pridalio_android_paycologin_alert_dialog_text_T1 = 2131034193;
        public static final int com_pridalio_android_paycologin_title_menu_height = 2131034194;
        public static final int com_pridalio_android_paycologin_title_menu_text_T1 = 2131034195;
    }

    /**
     * Each int[] holds attribute IDs in ascending order, and each int constant named Array_attr is
     * the position of attr in Array, so indexing the array with that constant gives the
     * attribute's ID.
     */
    public static final class Styleable {
        /**
         * Worked example: AdsAttrs_adSize is 0, so AdsAttrs[AdsAttrs_adSize] yields the first
         * listed value, while AdsAttrs_adUnitId at 2 picks the third.
         */
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        /**
         * The arrays are static final references but not compile-time constants, so they are built
         * when the class initialises and their contents are not copied into callers.
         */
        public static final int[] AdsAttrs = {2130837541, 2130837542, 2130837543};
        public static final int[] LoadingImageView = {2130837584, 2130837655, 2130837656};
        public static final int[] SignInButton = {2130837575, 2130837599, 2130837765};
        /**
         * These four indices follow the alphabetical order of their suffixes and match the four
         * positions of the array below; adding an attribute means keeping every index equal to its
         * ID's position in that array.
         */
        public static final int com_pridalio_android_paycologin_title_menu_view_style_center_icon = 0;
        public static final int com_pridalio_android_paycologin_title_menu_view_style_center_title = 1;
        public static final int com_pridalio_android_paycologin_title_menu_view_style_left_menu_icon = 2;
        public static final int com_pridalio_android_paycologin_title_menu_view_style_right_menu_icon = 3;
        /**
         * Four entries, so valid indices run from 0 to 3, and right_menu_icon at 3 selects the
         * last ID.
         */
        public static final int[] com_pridalio_android_paycologin_title_menu_view_style = {2130837580, 2130837581, 2130837671, 2130837750};
    }
}
