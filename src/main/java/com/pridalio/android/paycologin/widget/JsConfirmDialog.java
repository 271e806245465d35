/*
 * Confirm variant of JsDialog: showDialog adds a cancel button beside confirm, so the page's
 * confirm() gets true or false depending on which button is pressed.
 */
package com.pridalio.android.paycologin.widget;

import android.webkit.JsResult;
import android.webkit.WebView;

import com.pridalio.android.paycologin.ServiceLocale;

/**
 * JavaScript confirm: confirm and cancel buttons.
 */
public class JsConfirmDialog extends JsDialog {

    public JsConfirmDialog(WebView view, String message, ServiceLocale serviceLocale, JsResult result) {
        super(view, message, serviceLocale, result);
    }

    public JsDialog showDialog() {
        return show(true);
    }
}
