package com.pridalio.android.paycologin.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

import com.pridalio.android.paycologin.ResourceIds;

/**
 * Alert dialog builder whose message can be shown in the SDK's own text style.
 */
public class AlertDialogBuilder extends AlertDialog.Builder {

    public AlertDialogBuilder(Context context) {
        super(context);
    }

    /**
     * Shows the message as a padded text view in the SDK's alert text style.
     */
    public AlertDialogBuilder setMessageText(CharSequence message) {
        Context context = getContext();
        Resources res = context.getResources();
        TextView textView = new TextView(context);
        // The style goes on the text view itself, because the dialog's own message view is not
        // used.
        textView.setTextAppearance(context, ResourceIds.StyleRes.com_pridalio_android_paycologin_alert_dialog_text_T1);
        // The dimension resources are read as whole pixels for the current screen density.
        textView.setPadding(res.getDimensionPixelSize(ResourceIds.Dimens.com_pridalio_android_paycologin_alert_dialog_padding_left),
                res.getDimensionPixelSize(ResourceIds.Dimens.com_pridalio_android_paycologin_alert_dialog_padding_top),
                res.getDimensionPixelSize(ResourceIds.Dimens.com_pridalio_android_paycologin_alert_dialog_padding_right),
                res.getDimensionPixelSize(ResourceIds.Dimens.com_pridalio_android_paycologin_alert_dialog_padding_bottom));
        textView.setText(message);
        // setView replaces the dialog content with this view. It is used instead of setMessage, so
        // only this styling applies.
        setView(textView);
        return this;
    }
}
