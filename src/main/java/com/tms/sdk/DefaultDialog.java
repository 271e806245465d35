/*
 * Shows a push message as a dialog-style activity, built from the launching intent's extras.
 * onCreate hides the title and action bars, applies window flags, binds the layout views, builds a
 * PushMsg from the extras and hands it to updateView. updateView styles text and buttons from the
 * TMSUtil settings, then shows one media area: a WebView for "H" and "L" messages, a Volley-loaded
 * image when notiImg is set, or nothing. The lifecycle overrides pause and resume the WebView and
 * cookie syncing, and onDestroy releases the WebView. A new intent for a running dialog finishes
 * it and starts a fresh one.
 */
package com.tms.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.tms.sdk.api.QueueManager;
import com.tms.sdk.bean.PushMsg;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.NotificationUtil;
import com.tms.sdk.common.util.TMSUtil;
import com.tms.sdk.view.BitmapLruCache;
import com.tms.sdk.view.RoundedImageView;
import com.tms.sdk.view.RoundedLinearLayout;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;

/**
 * DefaultDialog<br>
 *
 * <pre>
 * Activity that shows a push message (text, image or html) as a dialog.
 * </pre>
 */
public class DefaultDialog extends AppCompatActivity {
    /**
     * Compared against TMSUtil.getCornerStyle in updateView; any other value stops updateView
     * before the media area is set up.
     */
    public final static int CORNER_STYLE_RECTANGLE = 1;
    private final static int CORNER_STYLE_ROUNDED = 2;

    /**
     * View references are bound once in onCreate and are read by updateView, the listeners and the
     * lifecycle methods; webView is set to null in onDestroy, after which none of them may touch
     * it.
     */
    private RelativeLayout rlViewContainer;
    private LinearLayout llDialogContainer;
    private RoundedLinearLayout rllSubContainer;
    private RelativeLayout rlMediaContainer;
    private TextView tvTitle;
    private TextView tvContent;
    private Button leftBtn;
    private Button rightBtn;
    private WebView webView;
    private RoundedImageView imageView;
    private ProgressBar progressBar;

    /**
     * Android 버전에 따라 target-densitydpi 값을 삭제한다.<br>
     * ASIS 의 URL 에서 target-densitydpi 이 추가되어 들어오는 경우가 있어 삭제 처리함.
     * 
     * @param url
     * @return url
     */
    private String changeUrl(String url) {
        // Only the exact text ", target-densitydpi=device-dpi" is removed, comma included. For
        // example, "width=device-width, target-densitydpi=device-dpi" becomes
        // "width=device-width". A value written without the leading ", " passes the indexOf check
        // but is left unchanged. On SDK 16 and below the input is returned as is.
        String originUrl = url;
        if (Build.VERSION.SDK_INT <= 16) {
            return originUrl;
        }

        String targetStr = "target-densitydpi";
        if (originUrl.indexOf(targetStr) != -1) {
            originUrl = originUrl.replace(", " + targetStr + "=device-dpi", "");
        }

        return originUrl;
    }

    @Override
    public void finish() {
        // overridePendingTransition is called after super.finish() so that the fade-out applies to
        // this activity's exit animation.
        super.finish();

        if (TMSUtil.isHasTransition(getApplicationContext()))
            overridePendingTransition(R.anim.defaultdialog_hold, R.anim.defaultdialog_fadeout);
    }
    
    public String getEscapeHtml(String data) {
        try {
            // Any '%' not followed by two hex digits becomes "%25", so URLDecoder does not reject
            // it. For example, "50% off" becomes "50%25 off", which decodes back to "50% off".
            data = data.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
            // URLDecoder turns '+' into a space, so '+' is encoded first to keep it. For example,
            // "a+b%20c" becomes "a%2Bb%20c" and decodes to "a+b c".
            data = data.replaceAll("\\+", "%2B");
            return URLDecoder.decode(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            CLog.e(e.getMessage());
            // The returned value already carries the two replacements above, because data was
            // reassigned before decoding.
            return data;
        }
    }

    /**
     * Webview 의 링크 클릭을 가로채기 위한 Javascript 구문<br>
     * Android 는 JavascropInterface 를 변조하여 가로채기를 해야 하지만, IOS 는 UIWebView 에서 URLScheme 를 이용해 가로채기를 해야 하기 때문에,<br>
     * 각각 처리함.
     * 
     * 
     * @return javascript
     */
    private String getJavaScriptForCatchingClickEvent() {
        // Builds a script block to append to HTML. When window.pms.isReplaceLink() returns true,
        // it rewrites every opening anchor tag in the body once. It reads msgId and msgPushType
        // from the first meta tags with those names and numbers links from 1.
        StringBuffer jsBuffer = new StringBuffer(1024);
        jsBuffer.append("\n");
        jsBuffer.append("<script type=\"text/javascript\">\n");
        // isExecute is set in the finally block, so the rewrite happens at most once per page,
        // even if the replace throws.
        jsBuffer.append("var isExecute = false;\n");
        jsBuffer.append("var prefix = 'javascript:parent.location.href=';\n");
        jsBuffer.append("\n");
        jsBuffer.append("var replacePMSLink = function() {\n");
        jsBuffer.append("    if (isExecute) {\n");
        jsBuffer.append("        return false;\n");
        jsBuffer.append("    }\n");
        jsBuffer.append("    var metas = document.getElementsByTagName(\"meta\");\n");
        jsBuffer.append("    var msgId;\n");
        jsBuffer.append("    var msgPushType;\n");
        jsBuffer.append("    for (var metaName in metas) {\n");
        jsBuffer.append("        var metaTag = metas[metaName];\n");
        jsBuffer.append("        if (metaTag.name == 'msgId') {\n");
        jsBuffer.append("            if (msgId == null) {\n");
        jsBuffer.append("                msgId = metaTag.content;\n");
        jsBuffer.append("            }\n");
        jsBuffer.append("        } else if (metaTag.name == 'msgPushType') {\n");
        jsBuffer.append("            if (msgPushType == null) {\n");
        jsBuffer.append("                msgPushType = metaTag.content;\n");
        jsBuffer.append("            }\n");
        jsBuffer.append("        }\n");
        jsBuffer.append("    }\n");
        jsBuffer.append("\n");
        jsBuffer.append("    var result = '';\n");
        jsBuffer.append("    var body = document.body;\n");
        jsBuffer.append("    try {\n");
        jsBuffer.append("        linkSeq = 0;\n");
        jsBuffer.append("        result = body.innerHTML.replace(\n");
        jsBuffer.append("            /<a\\s*href\\s*=\\s*([\"']*)([^'\">\\s]+)\\1(.*?)>/g,\n");
        jsBuffer.append("            function($0, $1, $2, $3) {\n");
        jsBuffer.append("                return getATag(msgId, ++(linkSeq), msgPushType, $2);\n");
        jsBuffer.append("            }\n");
        jsBuffer.append("        );\n");
        jsBuffer.append("        body.innerHTML=result;\n");
        jsBuffer.append("        return true;\n");
        jsBuffer.append("    } catch (err) {\n");
        jsBuffer.append("        return false;\n");
        jsBuffer.append("    } finally {\n");
        jsBuffer.append("        isExecute = true;\n");
        jsBuffer.append("    }\n");
        jsBuffer.append("};\n");
        jsBuffer.append("\n");
        jsBuffer.append("// get a tag\n");
        jsBuffer.append("var getATag = function(msgId, linkSeq, msgPushType, href) {\n");
        jsBuffer.append("    if (isAndroidPMS()) {\n");
        jsBuffer.append("        // android\n");
        jsBuffer.append("        var listener = 'return onClickPMS(\\'' + msgId + '\\', \\'' + linkSeq + '\\', \\'' + msgPushType + '\\');';\n");
        jsBuffer.append("        return '<a href=\\\"' + href + '\\\" onmousedown=\\\"' + listener + '\\\">';\n");
        jsBuffer.append("    } else  {\n");
        jsBuffer.append("        // ios\n");
        jsBuffer.append("        var idx = href.indexOf(prefix);\n");
        jsBuffer.append("        var url = idx < 0 ? href : href.substr(idx + prefix.length);\n");
        jsBuffer.append("\n");
        jsBuffer.append("        var aHref = (idx < 0 ? '' : prefix);\n");
        jsBuffer.append("        aHref += 'pms://||'+msgId+'||'+linkSeq+'||'+msgPushType+'||'+url;\n");
        jsBuffer.append("\n");
        jsBuffer.append("        return '<a href=\\\"' + aHref + '\\\">';\n");
        jsBuffer.append("    }\n");
        jsBuffer.append("}\n");
        jsBuffer.append("\n");
        jsBuffer.append("var onClickPMS = function(msgId, linkSeq, msgPushType) {\n");
        jsBuffer.append("    try {\n");
        jsBuffer.append("        // android\n");
        // Reports the click to the pms JavaScript interface. The function returns true in every
        // case, so the link's normal navigation still goes ahead.
        jsBuffer.append("        window.pms.addRichClick(msgId, linkSeq, msgPushType);\n");
        jsBuffer.append("    } catch(err) {\n");
        jsBuffer.append("        // ios\n");
        jsBuffer.append("        // location.href='pms://||'+msgId+'||'+linkSeq+'||'+msgPushType;\n");
        jsBuffer.append("    }\n");
        jsBuffer.append("    return true;\n");
        jsBuffer.append("};\n");
        jsBuffer.append("\n");
        jsBuffer.append("// only android\n");
        jsBuffer.append("var isAndroidPMS = function() {\n");
        // isAndroidPMS returns false when window.pms is missing or throws, so pages without the
        // interface are left untouched.
        jsBuffer.append("    try {return window.pms.isReplaceLink();} catch(err) {return false;}\n");
        jsBuffer.append("};\n");
        jsBuffer.append("\n");
        jsBuffer.append("if (isAndroidPMS()) {\n");
        jsBuffer.append("    // only android\n");
        jsBuffer.append("    replacePMSLink();\n");
        jsBuffer.append("}\n");
        jsBuffer.append("</script>");

        return jsBuffer.toString();
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void updateView(final PushMsg pushMsg) {
        // text size & color
        tvTitle.setTextSize(TMSUtil.getTitleTextSize(getApplicationContext()));
        // Style values are read from TMSUtil on every updateView call; nothing is cached in the
        // activity.
        tvTitle.setTextColor(TMSUtil.getTitleTextColor(getApplicationContext()));
        tvContent.setTextSize(TMSUtil.getContentTextSize(getApplicationContext()));
        tvContent.setTextColor(TMSUtil.getContentTextColor(getApplicationContext()));

        // left button
        if (TextUtils.isEmpty(TMSUtil.getLeftButtonText(getApplicationContext()))) {
            // A button with empty configured text is hidden and gets no click listener.
            leftBtn.setVisibility(View.GONE);
        } else {
            leftBtn.setVisibility(View.VISIBLE);
            leftBtn.setText(TMSUtil.getLeftButtonText(getApplicationContext()));
            leftBtn.setTextColor(TMSUtil.getLeftButtonTextColor(getApplicationContext()));
            leftBtn.getBackground().setColorFilter(TMSUtil.getLeftButtonBackgroundColor(getApplicationContext()),
                    android.graphics.PorterDuff.Mode.MULTIPLY);
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String receiver, action;

                    // The broadcast goes to the configured receiver class, with the configured
                    // action and a copy of this activity's launch extras. The dialog closes
                    // whether or not the class could be resolved.
                    action = TMSUtil.getLeftButtonClickListenerAction(getApplicationContext());
                    receiver = TMSUtil.getLeftButtonClickListenerReceiver(getApplicationContext());

                    if (!TextUtils.isEmpty(receiver)) {
                        Class<?> c;
                        try {
                            // The receiver name is resolved by reflection, so a class that cannot
                            // be found is only logged as information.
                            c = Class.forName(receiver);

                            Intent intent = new Intent(getApplicationContext(), c)
                                    .putExtras(getIntent().getExtras());

                            intent.setAction(action);

                            sendBroadcast(intent);
                        } catch (ClassNotFoundException e) {
                            CLog.i("DefaultDialg left button click listener is not set or cannot found (" + receiver + ")");
                        }
                    }

                    // finish() runs after the broadcast attempt, so the click always closes the
                    // dialog.
                    finish();

                }
            });
        }

        // right button
        if (TextUtils.isEmpty(TMSUtil.getRightButtonText(getApplicationContext()))) {
            rightBtn.setVisibility(View.GONE);
        } else {
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setText(TMSUtil.getRightButtonText(getApplicationContext()));
            rightBtn.setTextColor(TMSUtil.getRightButtonTextColor(getApplicationContext()));
            rightBtn.getBackground().setColorFilter(TMSUtil.getRightButtonBackgroundColor(getApplicationContext()),
                    android.graphics.PorterDuff.Mode.MULTIPLY);
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String receiver, action;

                    action = TMSUtil.getRightButtonClickListenerAction(getApplicationContext());
                    receiver = TMSUtil.getRightButtonClickListenerReceiver(getApplicationContext());

                    // Unlike the left button, the receiver string is passed to Class.forName
                    // without an emptiness check.
                    Class<?> c;
                    try {
                        c = Class.forName(receiver);

                        Intent intent = new Intent(getApplicationContext(), c)
                                .putExtras(getIntent().getExtras());

                        intent.setAction(action);

                        sendBroadcast(intent);
                    } catch (ClassNotFoundException e) {
                        CLog.i("DefaultDialg right button click listener is not set or cannot found (" + receiver + ")");
                    }

                    // As with the left button, finish() runs whether or not the broadcast was
                    // sent.
                    finish();
                }
            });
        }

        // cancelable
        if (TMSUtil.isCancellable(getApplicationContext())) {
            rlViewContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on the outer container, outside the dialog box, closes the activity.
                    finish();
                }
            });

            // consume clicks inside the dialog so they don't close it
            llDialogContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        } else {
            // Removing the outer listener makes taps outside the dialog do nothing.
            rlViewContainer.setOnClickListener(null);
        }

        // dim
        if (!TMSUtil.isDimOnOutside(getApplicationContext())) {
            // When dimming is off, the window's dim flag is cleared; otherwise the outer container
            // gets a fixed background color instead.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            rlViewContainer.setBackgroundColor(Color.parseColor("#20000000"));
        }

        // dialog shadow
        if (TMSUtil.isHasShadow(getApplicationContext())) {
            if (Build.VERSION.SDK_INT >= 21) {
                // translationZ exists only from API 21, so the shadow is skipped on older devices.
                llDialogContainer.setTranslationZ(16);
            }
        }

        // text, html
        tvTitle.setText(NotificationUtil.getInstance().getCharSequenceWithHtml(pushMsg.notiTitle));
        // Title and content are set before the corner-style check, so they still show when that
        // check returns early.
        tvContent.setText(NotificationUtil.getInstance().getCharSequenceWithHtml(pushMsg.notiMsg));

        // background color
        rllSubContainer.setBackgroundColor(TMSUtil.getBackgroundColor(getApplicationContext()));

        // corner style
        if (CORNER_STYLE_RECTANGLE == TMSUtil.getCornerStyle(getApplicationContext())) {        // 사각형
            llDialogContainer.setBackgroundResource(R.drawable.defaultdialog_shape_rectangle);
            // The rectangle style uses zero radius everywhere. The rounded style uses 16 on the
            // container and only on the image's first two corners, so the image's lower edge meets
            // the text below it square.
            rllSubContainer.setCornerRadius(getApplicationContext(), 0.0f);
            imageView.setCornerRadius(0.0f, 0.0f, 0.0f, 0.0f);
        } else if (CORNER_STYLE_ROUNDED == TMSUtil.getCornerStyle(getApplicationContext())) {   // 둥근 모서리
            llDialogContainer.setBackgroundResource(R.drawable.defaultdialog_shape_rounded);
            rllSubContainer.setCornerRadius(getApplicationContext(), 16.0f);
            imageView.setCornerRadius(16.0f, 16.0f, 0.0f, 0.0f);
        } else {
            CLog.w("unKnown CornerStyle..");
            // Returning here leaves the media views, WebView and image in their layout defaults,
            // and nothing is loaded.
            return;
        }


        // image, webView, progressbar, view
        if ("H".equals(pushMsg.msgType) || "L".equals(pushMsg.msgType)) {        // H : Html(File), L : Html URL
            // An "H" or "L" message with an empty body hides the whole media area, even when
            // notiImg is set.
            if (TextUtils.isEmpty(pushMsg.message)) {
                imageView.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                rlMediaContainer.setVisibility(View.GONE);

            } else {

                // init
                imageView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                rlMediaContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                // The WebView is cleared and reconfigured on every call. JavaScript is turned off,
                // and caching is off through both the cache mode and the app cache.
                webView.clearCache(true);
                webView.clearHistory();
                webView.clearFormData();
                // The progress bar stays visible until onPageFinished or onProgressChanged reaches
                // 100, whichever comes first; both hide it.
                webView.clearView();
                webView.setBackgroundColor(Color.TRANSPARENT);
                webView.setHorizontalScrollBarEnabled(false);
                webView.setVerticalScrollBarEnabled(false);
                webView.getSettings().setSupportZoom(false);                                // 줌 차단
                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setDisplayZoomControls(false);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setJavaScriptEnabled(false);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                webView.getSettings().setPluginState(WebSettings.PluginState.ON);
                webView.getSettings().setLoadWithOverviewMode(true);                        // 해당 HTML컨텐츠가 WebView의 width크기 만큼만 차지하도록 설정
                webView.getSettings().setSupportMultipleWindows(true);
                webView.getSettings().setLoadsImagesAutomatically(true);
                webView.getSettings().setAppCacheEnabled(false);
                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setGeolocationEnabled(true);
                webView.getSettings().setDefaultTextEncodingName("utf-8");
                webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    // Safe Browsing settings exist only from API 26, and mixed-content mode only
                    // from API 21, hence the version gates.
                    webView.getSettings().setSafeBrowsingEnabled(true);
                }

                if (Build.VERSION.SDK_INT >= 21) {
                    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }

                // webview hardware accelerate layer
                if (Build.VERSION.SDK_INT >= 19)
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                else
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                webView.setWebViewClient(new WebViewClient() {
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                        // Both page callbacks post the same show and hide step, so it is harmless
                        // if both fire.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                webView.setVisibility(View.VISIBLE);
                            }
                        });

                        // Below API 21, cookies are written with CookieSyncManager, which needs
                        // the createInstance call made in onCreate; from 21 on,
                        // CookieManager.flush is used.
                        if (Build.VERSION.SDK_INT < 21) {
                            CookieSyncManager.getInstance().sync();
                        } else {
                            CookieManager.getInstance().flush();
                        }
                    }

                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        super.onReceivedError(view, request, error);
                    }

                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
                        super.onReceivedHttpError(view, request, response);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        // Every link navigation in the page is sent to an ACTION_VIEW intent as a
                        // separate, history-free task. Returning true stops the WebView itself
                        // from loading the URL.
                        Intent callIntent = new Intent(Intent.ACTION_VIEW);
                        callIntent.setData(Uri.parse(url));
                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);

                        startActivity(callIntent);

                        return true;
                    }
                });

                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        super.onProgressChanged(view, newProgress);
                        // Progress at 100 is treated like onPageFinished, so the spinner is hidden
                        // even if that callback comes late.
                        if (newProgress >= 100) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    webView.setVisibility(View.VISIBLE);
                                }
                            });

                        }
                    }
                });

                // Only an "L" message whose body starts with "http" is loaded as a URL. An "H"
                // message, or an "L" without that prefix, is treated as inline HTML and replaces
                // the title and content text.
                if ("L".equals(pushMsg.msgType) && pushMsg.message.startsWith("http")) {
                    webView.loadUrl(pushMsg.message);
                } else {
                    tvTitle.setVisibility(View.GONE);
                    tvContent.setVisibility(View.GONE);
                    String url = pushMsg.message;
                    // changeUrl is applied to the HTML body itself, which removes the densitydpi
                    // part from the viewport text inside it.
                    url = changeUrl(url);

                    // loadDataWithBaseURL 에 base url 이 없어 href 처리 불가하여, basr url 설정
                    webView.loadDataWithBaseURL("tms://dialog.example/", url, "text/html", "utf-8", null);
                }
            }
        } else {

            // For other message types, the image area appears only when notiImg is non-empty.
            if (TextUtils.isEmpty(pushMsg.notiImg)) {
                imageView.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                rlMediaContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            } else {

                // init
                imageView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                rlMediaContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                // Each call creates a new ImageLoader and BitmapLruCache on the shared request
                // queue, so this cache is not shared with other loads.
                RequestQueue queue = QueueManager.getInstance().getRequestQueue();
                new ImageLoader(queue, new BitmapLruCache()).get(pushMsg.notiImg, new ImageLoader.ImageListener() {
                    @SuppressLint({"NewApi", "ObsoleteSdkInt"})
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // A response without a bitmap is ignored; the image or the error that
                        // follows it hides the progress bar.
                        if (response == null) return;
                        if (response.getBitmap() == null) return;

                        // The image view becomes visible again and the spinner is hidden only once
                        // a real bitmap arrives.
                        imageView.setImageBitmap(response.getBitmap());
                        imageView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CLog.e("onErrorResponse:" + error.getMessage());
                        // On a failed image load, only the spinner is hidden; the image view stays
                        // visible and empty.
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable of 0 is fully transparent, so only the dialog layout itself is drawn
        // over the app below.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // The fade-in is applied on entry, paired with the fade-out in finish(), when transitions
        // are turned on.
        if (TMSUtil.isHasTransition(getApplicationContext()))
            overridePendingTransition(R.anim.defaultdialog_fadein, R.anim.defaultdialog_hold);

        // Both the framework and the AppCompat action bars are checked, since either may be
        // present depending on the theme.
        if (getActionBar() != null)            // 액션바 감추기
            getActionBar().hide();
        if (getSupportActionBar() != null)    // AppCompat 의 액션바 감추기
            getSupportActionBar().hide();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        if (TMSUtil.isShowOnLockScreen(getApplicationContext())) {
            // When the lock-screen option is on, the dialog can show over the keyguard and keeps
            // the screen on while it is open.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        setContentView(R.layout.defaultdialog_activity);

        rlViewContainer = (RelativeLayout) findViewById(R.id.dialog_relativelayout_viewContainer);
        llDialogContainer = (LinearLayout) findViewById(R.id.dialog_linearlayout_dialogContainer);
        rllSubContainer = (RoundedLinearLayout) findViewById(R.id.dialog_linearlayout_dialogSubContainer);
        rlMediaContainer = (RelativeLayout) findViewById(R.id.dialog_relativelayout_mediaContainer);
        tvTitle = (TextView) findViewById(R.id.dialog_textview_title);
        tvContent = (TextView) findViewById(R.id.dialog_textview_content);
        leftBtn = (Button) findViewById(R.id.dialog_button_left);
        rightBtn = (Button) findViewById(R.id.dialog_button_right);
        webView = (WebView) findViewById(R.id.dialog_webView);
        imageView = (RoundedImageView) findViewById(R.id.dialog_imageView);
        progressBar = (ProgressBar) findViewById(R.id.dialog_progressBar);

        // The message comes only from the launch extras; onNewIntent therefore restarts the
        // activity instead of calling updateView again.
        PushMsg pushMsg = new PushMsg(getIntent().getExtras());
        updateView(pushMsg);


        // Cookie setup runs after updateView has started loading. The page finishes asynchronously
        // after onCreate returns, so the CookieSyncManager instance exists by the time
        // onPageFinished or onPause uses it below API 21.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().setAcceptCookie(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies need a per-WebView setting from API 21.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // pauseTimers affects all WebViews in the process, not just this one; onResume resumes
        // them.
        webView.pauseTimers();

        if (Build.VERSION.SDK_INT < 21)
            CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The WebView is cleared and destroyed here, and the field is set to null so the dialog
        // holds no reference to it after destruction.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.clearView();
        webView.destroy();
        webView = null;

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The current dialog is finished and a new one is started with the new intent's extras, so
        // a newer push replaces the dialog shown.
        finish();

        Intent tempIntent = new Intent(getApplicationContext(), DefaultDialog.class);
        tempIntent.putExtras(intent);
        startActivity(tempIntent);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // WebView.onResume is called by reflection; if it cannot be found or called, the stack
            // trace is printed and resuming continues.
            Method method = WebView.class.getMethod("onResume");
            method.invoke(webView);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        // Matches pauseTimers in onPause; below API 21, cookie syncing is restarted to match
        // stopSync.
        webView.resumeTimers();
        if (Build.VERSION.SDK_INT < 21)
            CookieSyncManager.getInstance().startSync();
    }

}
