/*
 * Shows a non-cancelable alert dialog on the WebView's context to answer a page's JavaScript alert
 * or confirm. Subclasses call show with or without a cancel button. Both buttons and close funnel
 * into answer, whose flag makes every call after the first a no-op.
 */
package com.pridalio.android.paycologin.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.pridalio.android.paycologin.ResourceIds;
import com.pridalio.android.paycologin.ServiceLocale;
import com.pridalio.android.paycologin.helper.LocaleUtils;

/**
 * A dialog answering a page's JavaScript alert or confirm. Its JsResult is answered once: by a
 * button, or cancelled by {@link #close()}.
 */
public class JsDialog {
    /**
     * show assigns this field, so it stays null until a dialog has been shown.
     */
    public Dialog dialog;

    private final WebView view;
    private final String message;
    private final ServiceLocale serviceLocale;
    private final JsResult result;
    private boolean answered = false;

    JsDialog(WebView view, String message, ServiceLocale serviceLocale, JsResult result) {
        this.view = view;
        this.message = message;
        this.serviceLocale = serviceLocale;
        this.result = result;
    }

    final JsDialog show(boolean withCancel) {
        Context context = view.getContext();
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        // setCancelable(false) keeps back-presses and outside touches from dismissing the dialog
        // without an answer, which would leave the page's script waiting.
        builder.setMessageText(message).setCancelable(false).setPositiveButton(
                LocaleUtils.getLocalizedString(context, serviceLocale, ResourceIds.StringIds.com_pridalio_android_paycologin_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        answer(true);
                    }
                });
        if (withCancel) {
            builder.setNegativeButton(
                    LocaleUtils.getLocalizedString(context, serviceLocale, ResourceIds.StringIds.com_pridalio_android_paycologin_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            answer(false);
                        }
                    });
        }
        // The builder's show both creates and displays the dialog, so it must run on the main
        // thread.
        dialog = builder.show();
        return this;
    }

    private void answer(boolean confirm) {
        // A second answer is ignored; for example, close after a confirm press does not cancel the
        // result that was already confirmed.
        if (answered) {
            return;
        }
        answered = true;
        if (confirm) {
            result.confirm();
        } else {
            result.cancel();
        }
    }

    /**
     * Cancels the JsResult if no button has answered it.
     */
    public void close() {
        // This only answers the result and does not dismiss the dialog; the caller reaches that
        // through the public dialog field.
        answer(false);
    }
}
