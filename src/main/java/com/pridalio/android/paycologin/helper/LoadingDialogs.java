/*
 * Keeps a single app-wide progress dialog in static state shared by showLoading and
 * dismissLoading. The loadingShowing flag stops a second dialog while one is up. It is set only
 * after show() succeeds and cleared on dismiss or on a failed show, so a later showLoading can
 * open a new dialog.
 */
package com.pridalio.android.paycologin.helper;

import android.app.Activity;
import android.app.ProgressDialog;

import com.pridalio.android.paycologin.ResourceIds;
import com.pridalio.android.paycologin.auth.AuthConfigs;
import com.pridalio.android.paycologin.log.Logger;

/**
 * 로딩중 대화창 조작.
 */
public class LoadingDialogs
    {

        private static final String TAG = "i";

		/**
		 * 로딩이 현시되고있는가를 의미하는 플로그.
		 */
        private static boolean loadingShowing = false;
		/**
		 * 대기창.
		 */
        private static ProgressDialog loadingDialog;

		/**
		 * 로딩대화창을 숨김.
		 */
        public static void dismissLoading() {
            // The flag is cleared first, so a later showLoading works even if the dismiss below is
            // skipped or fails.
            loadingShowing = false;
            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    // Dropping the reference only after a dismiss keeps a dialog that isn't
                    // showing until the next showLoading replaces it.
                    loadingDialog = null;
                }
            } catch (final Exception e) {
				Logger.errorWithThrowable(TAG, e.getMessage(), e);
            }
        }

		/**
		 * 로딩대화창을 현시.
		 *
		 * @param activity 액티비티
		 */
        public static void showLoading(final Activity activity) {
            try {
                // An activity without a window can't host the dialog, so the call is ignored.
                if (activity != null && activity.getWindow() != null && !loadingShowing) {
                    loadingDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
                    loadingDialog.setMessage(LocaleUtils.getLocalizedString(activity, AuthConfigs.getServiceLocale(), ResourceIds.StringIds.com_pridalio_android_paycologin_loading_msg));
                    loadingDialog.setIndeterminate(false);
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();

                    loadingShowing = true;
                }
            } catch (final Exception e) {
                // Resets the flag so that a failed show doesn't block later attempts.
                loadingShowing = false;
				Logger.errorWithThrowable(TAG, e.getMessage(), e);
            }
        }

    }
