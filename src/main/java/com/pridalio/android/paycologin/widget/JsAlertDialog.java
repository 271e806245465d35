/*
 * Alert variant of JsDialog: showDialog builds the dialog with only the confirm button, so the
 * result is either confirmed or cancelled by close.
 */
package com.pridalio.android.paycologin.widget;

import android.webkit.JsResult;
import android.webkit.WebView;

import com.pridalio.android.paycologin.ServiceLocale;

/**
 * JavaScript alert: one confirm button.
 */
public class JsAlertDialog extends JsDialog {

    public JsAlertDialog(WebView view, String message, ServiceLocale serviceLocale, JsResult result) {
        super(view, message, serviceLocale, result);
    }

    public JsDialog showDialog() {
        return show(false);
    }
}
