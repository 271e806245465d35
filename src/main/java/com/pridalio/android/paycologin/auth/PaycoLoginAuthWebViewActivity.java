/*
 * Hosts the login, join or agreement page in a WebView and turns its callback URLs into activity
 * results. onCreate reads the flow from the "authActionType" extra and makes sure the
 * "third_party" flag is cached, calling LoginApi only when it is missing. It then runs
 * loadAuthUrl, which builds the page URL and failure code, before setUpWebView configures the view
 * and loads that URL. AuthWebViewClient intercepts callback URLs to exchange the code through
 * getAccessToken or return the agreement token, and it answers in-page requests for the phone
 * number and SMS code. An SMS receiver, registered only while resumed, fills a six-digit code into
 * the page once one has been requested.
 */
package com.pridalio.android.paycologin.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridalio.android.paycologin.ApiError;
import com.pridalio.android.paycologin.ResourceIds;
import com.pridalio.android.paycologin.ServiceLocale;
import com.pridalio.android.paycologin.api.LoginApi;
import com.pridalio.android.paycologin.api.core.ApiJsonCallback;
import com.pridalio.android.paycologin.api.core.ApiResponse;
import com.pridalio.android.paycologin.endpoint.EndpointProvider;
import com.pridalio.android.paycologin.endpoint.UrlBuilder;
import com.pridalio.android.paycologin.log.Logger;
import com.pridalio.android.paycologin.thirdparty.ThirdPartyYnResult;
import com.pridalio.android.paycologin.agreement.ProvisionTokenInfo;
import com.pridalio.android.paycologin.storage.PreferenceStore;
import com.pridalio.android.paycologin.helper.DeviceInfo;
import com.pridalio.android.paycologin.helper.LocaleUtils;
import com.pridalio.android.paycologin.helper.LogUtils;
import com.pridalio.android.paycologin.helper.NetworkUtils;
import com.pridalio.android.paycologin.helper.StringUtils;
import com.pridalio.android.paycologin.helper.ValidationUtils;
import com.pridalio.android.paycologin.widget.AlertDialogBuilder;
import com.pridalio.android.paycologin.widget.JsAlertDialog;
import com.pridalio.android.paycologin.widget.JsConfirmDialog;
import com.pridalio.android.paycologin.widget.JsDialog;
import com.pridalio.android.paycologin.widget.TitleMenuView;
import com.pridalio.android.paycologin.widget.TitleMenuView.TitleSide;

import org.json.JSONObject;

public class PaycoLoginAuthWebViewActivity extends BaseAuthActivity {

    static final String TAG = PaycoLoginAuthWebViewActivity.class.getSimpleName();

    private TitleMenuView titleMenuView;

    /**
     * Null until setUpWebView runs, which can be delayed until the third-party request answers;
     * onBackPressed checks for this.
     */
    private WebView webView = null;
    /**
     * Set by loadAuthUrl and loaded by setUpWebView; isAuthPageLoaded compares the current page's
     * scheme and host against it.
     */
    private String url = "";

    AuthActionType authActionType = null;
    /**
     * Set only for SERVICE_AGREEMENT, from the "provisionTokenInfo" extra, and sent back with the
     * agreement callback.
     */
    private ProvisionTokenInfo provisionTokenInfo = null;

    private int successResultCode = RESULT_OK;
    /**
     * Stays 0 until loadAuthUrl runs and remains 0 for SERVICE_AGREEMENT; for login and join it
     * becomes 49942 plus the ResultCode offset.
     */
    int failResultCode = 0;

    /**
     * Replaced in onCreate by the configured locale; used for all localized dialog text and as the
     * server code in page URLs.
     */
    ServiceLocale serviceLocale = ServiceLocale.KOREAN;

    /**
     * Set when the page asks for SMS info and cleared at the end of every SMS broadcast, so a code
     * is only filled from the first broadcast after a request.
     */
    private boolean waitingForSms = false;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get locale
        serviceLocale = AuthConfigs.getServiceLocale();

        setContentView(ResourceIds.LayoutIds.com_pridalio_android_paycologin_auth_webview);

        // Initialize views
        titleMenuView = (TitleMenuView) findViewById(ResourceIds.ViewIds.com_pridalio_android_paycologin_title_menu_view);
        // The left title button acts as back and walks web history first. The right one calls
        // finish() without setting a result, so the caller receives RESULT_CANCELED.
        titleMenuView.setTitleClickListener(new TitleMenuView.TitleClickListener() {
            @Override
            public void onTitleClick(TitleSide titleSide) {
                if (TitleSide.LEFT.equals(titleSide)) {
                    onBackPressed();

                } else if (TitleSide.RIGHT.equals(titleSide)) {
                    finish();
                }
            }
        });

        // Get url type
        authActionType = (AuthActionType) getIntent().getSerializableExtra("authActionType");

        // Load api data
        final PreferenceStore preferenceStore = PreferenceStore.getInstance();

        // Only whether "third_party" is stored is checked here. If it is missing, the page is
        // built after LoginApi answers; if it is present, the page is built at once. In both cases
        // loadAuthUrl must run before setUpWebView, because setUpWebView loads the URL that
        // loadAuthUrl builds.
        if (preferenceStore.getBoolean("third_party") == null) {
            final ApiJsonCallback apiJsonCallback = new ApiJsonCallback() {
                @Override
                public void onSuccess(ApiResponse apiResponse) {
                    try {
                        ThirdPartyYnResult memberApiResult = new ThirdPartyYnResult(apiResponse.json);
                        // "Y" and "N" are cached as true and false and then continue the same way.
                        // Any other value, or an exception, ends the screen with failResultCode,
                        // which is still 0 here because loadAuthUrl has not run yet.
                        if ("Y".equals(memberApiResult.thirdPartyYn)) {
                            preferenceStore.put("third_party", true);

                            loadAuthUrl(authActionType);
                            setUpWebView();

                        } else if ("N".equals(memberApiResult.thirdPartyYn)) {
                            preferenceStore.put("third_party", false);

                            loadAuthUrl(authActionType);
                            setUpWebView();

                        } else {
                            LogUtils.log(TAG, apiResponse.json, "MemberApi.getThirdPartyYn() API call not success:");
                            finishWithResult(failResultCode, null);
                        }

                    } catch (Exception e) {
                        LogUtils.log(TAG, apiResponse.json, "MemberApi.getThirdPartyYn() API call not success:");
                        finishWithResult(failResultCode, null);
                    }
                }

                @Override
                public void onError(JSONObject json, ApiError error) {
                    LogUtils.log(TAG, json, "MemberApi.getThirdPartyYn() API call not success:");

                    // Skipped when the activity is already finishing. Otherwise the empty view
                    // covers the page and a dialog explains the failure, with a message chosen by
                    // whether the device is connected; confirming returns RESULT_CANCELED.
                    if (!isFinishing()) {
                        View emptyView = findViewById(ResourceIds.ViewIds.com_pridalio_android_paycologin_auth_webview_empty);
                        emptyView.setVisibility(View.VISIBLE);

                        new AlertDialogBuilder(PaycoLoginAuthWebViewActivity.this)
                                .setMessage(LocaleUtils.getLocalizedString(PaycoLoginAuthWebViewActivity.this, serviceLocale,
                                                NetworkUtils.isNetworkConnected(PaycoLoginAuthWebViewActivity.this) ?
                                                        ResourceIds.StringIds.com_pridalio_android_paycologin_webview_error_msg : ResourceIds.StringIds.com_pridalio_android_paycologin_network_state_not_available))
                                .setPositiveButton(LocaleUtils.getLocalizedString(PaycoLoginAuthWebViewActivity.this,
                                        serviceLocale, ResourceIds.StringIds.com_pridalio_android_paycologin_confirm),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finishWithResult(RESULT_CANCELED, null);
                                            }
                                        })
                                .create().show();
                    }
                }
            };

            LoginApi.requestThirdPartyYn(PaycoLoginAuthWebViewActivity.this, AuthConfigs.getServiceId(), AuthConfigs.getClientId(), apiJsonCallback);

        } else {
            loadAuthUrl(this.authActionType);
            setUpWebView();
        }
    }

    final void setUpWebView() {
        webView = (WebView) findViewById(ResourceIds.ViewIds.com_pridalio_android_paycologin_auth_webview);

        webView.setWebViewClient(new AuthWebViewClient());
        // JavaScript must be on because the phone number and SMS code are passed to the page
        // through javascript: URLs.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true); // 페이지 전체 크기를 컨텐츠 크기에 맞춤
        webView.getSettings().setUseWideViewPort(true); // 가로 크기를 컨텐츠 크기에 맞춤

        // Disable save password.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Only called on API 18 and lower, where this setting still has effect.
            webView.getSettings().setSavePassword(false);
        }

        // Set user agent
        String uas = DeviceInfo.buildUserAgent(webView, "PAYCOLOGINSDK", "1.3.4");
        webView.getSettings().setUserAgentString(uas);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, final String message,
                                     JsResult result) {
                Logger.debug(TAG, "Show javascript alert: " + message);

                // The dialog is kept in jsDialog so onDestroy can close it; returning true tells
                // the WebView this alert is handled here.
                jsDialog = new JsAlertDialog(view, message, serviceLocale, result).showDialog();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       JsResult result) {
                Logger.debug(TAG, "Show javascript confirm alert: " + message);

                // Replaces any earlier jsDialog, so onDestroy only closes the latest dialog;
                // returning true marks the confirm as handled here.
                jsDialog = new JsConfirmDialog(view, message, serviceLocale, result).showDialog();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {

                // A page title equal to the localized web-view error string is replaced by the app
                // name from AuthConfigs; any other title is shown trimmed.
                titleMenuView.setCenterTitle((LocaleUtils.getLocalizedString(PaycoLoginAuthWebViewActivity.this,
                        serviceLocale, ResourceIds.StringIds.com_pridalio_android_paycologin_webview_error).equals(title.trim())) ? AuthConfigs.getDefaultTitle() : title.trim());
                super.onReceivedTitle(view, title);
            }
        });

        // Load the URL
        webView.loadUrl(this.url);
    }

    /**
     * Routes navigation. Callback and in-page request URLs are handled in code, and every other
     * URL is loaded into this same view.
     */
    final class AuthWebViewClient extends WebViewClient {

        /**
         * Constructor
         */
        public AuthWebViewClient() {
            super();
        }

        /**
         * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView,
         *      java.lang.String, android.graphics.Bitmap)
         */
        @Override
        public void onPageStarted(WebView view, String unparsedUrl, Bitmap favicon) {
            super.onPageStarted(view, unparsedUrl, favicon);
        }

        /**
         * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView,
         *      java.lang.String)
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            String isBackButton = null;

            try {
                // A URL that fails to parse is only logged; isBackButton then stays null and the
                // history is kept.
                Uri uri = Uri.parse(url);
                isBackButton = uri.getQueryParameter("isBackButton");

            } catch (Exception e) {
                String errorMessage = e.getMessage() + "|| Error URL=" + url;
                Logger.errorWithThrowable(TAG, errorMessage, e);
            }

            // isBackButton=false, compared trimmed and ignoring case, clears the history, so back
            // then leaves the screen instead of returning to earlier pages.
            if (isBackButton != null) {
                if (isBackButton.trim().equalsIgnoreCase("false")) {
                    view.clearHistory();
                }
            }

            // Applies the same error-title substitution as onReceivedTitle once the page has
            // finished loading, and only when the page has a title.
            if (StringUtils.isNotEmpty(view.getTitle())) {
                // Set title
                titleMenuView.setCenterTitle((LocaleUtils.getLocalizedString(PaycoLoginAuthWebViewActivity.this,
                        serviceLocale, ResourceIds.StringIds.com_pridalio_android_paycologin_webview_error).equals(view.getTitle().trim())) ? AuthConfigs.getDefaultTitle() : view.getTitle().trim());
            }
        }

        /**
         * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView,
         *      int, java.lang.String, java.lang.String)
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Handles this the same way as a failed third-party request: the empty view covers the
            // page, and confirming returns RESULT_CANCELED.
            if (!isFinishing()) {
                View emptyView = findViewById(ResourceIds.ViewIds.com_pridalio_android_paycologin_auth_webview_empty);
                emptyView.setVisibility(View.VISIBLE);

                new AlertDialogBuilder(PaycoLoginAuthWebViewActivity.this)
                        .setMessage(LocaleUtils.getLocalizedString(PaycoLoginAuthWebViewActivity.this, serviceLocale,
                                        NetworkUtils.isNetworkConnected(PaycoLoginAuthWebViewActivity.this) ?
                                                ResourceIds.StringIds.com_pridalio_android_paycologin_webview_error_msg : ResourceIds.StringIds.com_pridalio_android_paycologin_network_state_not_available))
                        .setPositiveButton(LocaleUtils.getLocalizedString(PaycoLoginAuthWebViewActivity.this,
                                        serviceLocale, ResourceIds.StringIds.com_pridalio_android_paycologin_confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finishWithResult(RESULT_CANCELED, null);
                                    }
                                })
                        .create().show();
            }
        }

        /**
         * Control URL overriding
         *
         * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView,
         *      java.lang.String)
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String unparsedUrl) {
            // Grab url for inspection
            Uri uri;
            if (unparsedUrl == null) {
                view.loadUrl(unparsedUrl);
                return false;
            }

            // Apart from a null URL, this is the only case that returns false and lets the WebView
            // load the page itself. Every other path returns true, meaning this method decides
            // what is loaded.
            if (unparsedUrl.startsWith("about:blank")) {
                return false;
            }

            else if (unparsedUrl.startsWith("https://payco/oauth2.0/appCallback")) {

                // For the login and join callback, the "code" parameter is exchanged for tokens.
                // serviceExtra defaults to an empty string so the trim below cannot fail. For
                // example, code=" abc " calls getAccessToken("abc", "", ...), while a missing or
                // empty code ends the screen with failResultCode.
                uri = Uri.parse(unparsedUrl);

                String code = uri.getQueryParameter("code");
                String extraInfo = uri.getQueryParameter("serviceExtra");

                if (StringUtils.isEmpty(extraInfo)) extraInfo = "";

                if (StringUtils.isNotEmpty(code)) {
                    PaycoLoginAuthWebViewActivity.this
                            .getAccessToken(code.trim(), extraInfo.trim(), failResultCode, successResultCode, authActionType);
                } else {
                    Logger.error(TAG, "AuthWebView response code not found:url=" + unparsedUrl);
                    finishWithResult(failResultCode, null);
                }

            } else if (unparsedUrl.startsWith("https://payco/agreement/appCallback")) {

                // For the agreement callback, serviceExtra replaces provisionTokenInfo.extraInfo
                // only when it is non-empty. The token info is then returned with
                // AGREEMENT_SUCCESS, giving 3 + 49942 = 49945. This relies on loadAuthUrl having
                // set provisionTokenInfo for SERVICE_AGREEMENT.
                uri = Uri.parse(unparsedUrl);

                String extraInfo = uri.getQueryParameter("serviceExtra");

                if (StringUtils.isNotEmpty(extraInfo)) {
                    provisionTokenInfo.extraInfo = extraInfo;
                }

                Intent data = new Intent();
                data.putExtra("provisionTokenInfo", provisionTokenInfo);
                setResult(ResultCode.AGREEMENT_SUCCESS.offset + 49942, data);
                finish();

            } else if (unparsedUrl.startsWith(AuthConstants.phoneNumberUrlPrefix) || unparsedUrl.startsWith(AuthConstants.smsAuthUrlPrefix)) {
                // Phone and SMS requests are consumed but ignored unless the current page has the
                // same scheme and host as the auth URL.
                if (!isAuthPageLoaded(view)) {
                    return true;
                }
                if (unparsedUrl.startsWith(AuthConstants.phoneNumberUrlPrefix)) {
                    // When the carrier number is known, it is passed to the page's fillPhoneNumber
                    // with "+82" in front, so a number N is sent as "+82N". When it is empty,
                    // nothing is sent and the request is simply consumed.
                    String phoneNum = DeviceInfo.getCarrierPhoneNumber();
                    if (StringUtils.isNotEmpty(phoneNum)) {
                        webView.loadUrl(String.format("javascript:fillPhoneNumber(\"0\", \"+82%1$s\");", phoneNum));
                        return true;
                    }
                } else if (unparsedUrl.startsWith(AuthConstants.smsAuthUrlPrefix)) {
                    // The code itself arrives later through smsReceiver, which only fills it while
                    // this flag is set.
                    waitingForSms = true;
                }
            } else {
                // Loading here, rather than returning false, keeps the page in this view with the
                // same settings.
                view.loadUrl(unparsedUrl);
            }
            return true;
        }
    }

    private boolean isAuthPageLoaded(WebView view) {
        // Compares only scheme and host, ignoring case, path and query, so a later page on the
        // auth URL's host matches while a page on another host does not. A null view, current URL
        // or url gives false.
        if (view == null || view.getUrl() == null || url == null) {
            return false;
        }
        Uri current = Uri.parse(view.getUrl());
        Uri expected = Uri.parse(url);
        return expected.getHost() != null && expected.getScheme() != null
                && expected.getScheme().equalsIgnoreCase(current.getScheme())
                && expected.getHost().equalsIgnoreCase(current.getHost());
    }

    final void loadAuthUrl(AuthActionType authActionType) {
        // Build the URL
        ResultCode resultCode;
        // Login and join fill the same format slots: service ID, client ID, the in-app callback
        // URL, "Y" and the locale's server code. The SDK version is appended after them.
        switch (authActionType) {
            case LOGIN:
                // LOGIN_FAIL has offset 1, so a failed login returns 49943; JOIN_FAIL has offset 2
                // and gives 49944.
                resultCode = ResultCode.LOGIN_FAIL;
                url = String.format(EndpointProvider.getLoginUrl(),
                        AuthConfigs.getServiceId(), AuthConfigs.getClientId(),
                        "https://payco/oauth2.0/appCallback", "Y", serviceLocale.serverCode) +
                        String.format("&sdkVersion=%1$s", "1.3.4");
                break;

            case JOIN:
                resultCode = ResultCode.JOIN_FAIL;
                url = String.format(EndpointProvider.getJoinUrl(),
                        AuthConfigs.getServiceId(), AuthConfigs.getClientId(),
                        "https://payco/oauth2.0/appCallback", "Y", serviceLocale.serverCode) +
                        String.format("&sdkVersion=%1$s", "1.3.4");
                break;

            case SERVICE_AGREEMENT:
                // The agreement flow takes its token from the intent and returns early, so
                // failResultCode keeps its value of 0.
                provisionTokenInfo = (ProvisionTokenInfo) getIntent().getSerializableExtra("provisionTokenInfo");
                url = UrlBuilder.buildTokenUrl(provisionTokenInfo.provisionToken, serviceLocale.serverCode);
                return;

            default:
                return;
        }

        // Result codes are offset from 49942
        this.failResultCode = resultCode.offset + 49942;
    }

    /**
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {

        // Web history is walked first. Only when there is none, or before the WebView exists, does
        // the default back run, which finishes with RESULT_CANCELED.
        if (webView != null && webView.canGoBack()) {
            // default back button operation of webview browser
            webView.goBack();

        } else {
            super.onBackPressed();

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the last JavaScript dialog, dismisses it if it is still showing, then drops both
        // references.
        if (jsDialog != null) {
            jsDialog.close();
            if (jsDialog.dialog != null && jsDialog.dialog.isShowing()) {
                jsDialog.dialog.dismiss();
            }
            jsDialog.dialog = null;
        }
        jsDialog = null;
    }

    /**
     * The latest alert or confirm dialog opened by the page; only the most recent one is kept.
     */
    private JsDialog jsDialog;

    @Override
    protected void onPause() {
        // Paired with registration in onResume, so SMS codes are only read while this screen is in
        // the foreground.
        unregisterReceiver(smsReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }

    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //---get the SMS message passed in---
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                // Each PDU in the "pdus" extra becomes one SmsMessage. Bodies are trimmed and
                // appended in order, so a code split across parts can still be matched.
                StringBuilder stringBuilder = new StringBuilder();
                Bundle bundle = intent.getExtras();
                SmsMessage[] messages = null;
                if (bundle != null) {
                    //---retrieve the SMS message received---
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    messages = new SmsMessage[pdus.length];
                    for (int i = 0; i < pdus.length; i++) {
                        messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    }
                    for (SmsMessage message : messages) {
                        stringBuilder.append(message.getMessageBody().trim());
                        String senderPhoneNumber = message.getDisplayOriginatingAddress().trim();

                        String smsContent = stringBuilder.toString();
                        // A part that ends inside the code's brackets waits for the next part.
                        if (StringUtils.isNotEmpty(smsContent) && smsContent.contains("[PAYCO]")
                                && smsContent.lastIndexOf("[") < smsContent.lastIndexOf("]")) {
                            String smsNumber = smsContent.substring(smsContent.lastIndexOf("[") + 1, smsContent.lastIndexOf("]"));
                            if (ValidationUtils.isSixDigits(smsNumber)) {
                                // The candidate is filled only if it has six digits, comes from
                                // the one sender address compared here, arrives while an SMS
                                // request is pending, and the auth page is showing.
                                if (senderPhoneNumber.equals("15446891") && waitingForSms && isAuthPageLoaded(webView)) {
                                    webView.loadUrl(String.format("javascript:fillSmsInfo(\"0\", \"%1$s\");", smsNumber));
                                }
                            }
                        }
                    }
                }
            }
            // Runs for every broadcast, even one that filled nothing, so the page must ask again
            // before another code can be filled.
            waitingForSms = false;
        }
    };
}
