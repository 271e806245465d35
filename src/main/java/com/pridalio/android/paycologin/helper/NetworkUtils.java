package com.pridalio.android.paycologin.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.pridalio.android.paycologin.ResourceIds;
import com.pridalio.android.paycologin.auth.AuthConfigs;
import com.pridalio.android.paycologin.log.Logger;
import com.pridalio.android.paycologin.widget.AlertDialogBuilder;

import java.lang.ref.WeakReference;

public class NetworkUtils
    {

        private static final String TAG = "f";

		/**
		 * 대화창현시 플로그.
		 */
        @SuppressWarnings("unused")
		static boolean dialogShowing = false;
		/**
		 * 대화창을 현시한 컨텍스트.
		 */
		static WeakReference<Context> dialogContext = new WeakReference<Context>(null);

		/**
		 * 현재 연결된 네트워크 확정.
		 *
		 * @param context 컨텍스트.
		 * @return 네트워크연결의 플로그.
		 */
        public static boolean isNetworkConnected(final Context context) {
            boolean networkAvailable = false;
            try {
                final ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager.getActiveNetworkInfo() != null) {
                    networkAvailable = connectivityManager.getActiveNetworkInfo().isConnected();
                }
            } catch (final Exception e) {
				Logger.errorWithThrowable(TAG, e.getMessage(), e);
            }
            return networkAvailable;
        }

		/**
		 * 네트워크 연결실패 시 대화창현시.
		 *
		 * @param context 컨텍스트.
		 */
		public static void showNetworkErrorDialog(final Context context) {
            // At most one dialog is shown at a time. A second call while one is open does nothing;
            // a dialog whose activity was destroyed (e.g. on rotation) went with it and does not count.
            Context shownOn = dialogContext.get();
            if (dialogShowing && shownOn != null && !(shownOn instanceof Activity && ((Activity) shownOn).isDestroyed())) {
                return;
            }

            if (context == null) {
                return;
            }

            // Showing a dialog on a finishing activity would fail, so those calls are skipped.
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }

            // Set before show() so that re-entrant calls are blocked at once.
            dialogShowing = true;
            dialogContext = new WeakReference<Context>(context);
            new AlertDialogBuilder(context)
                    .setMessageText(LocaleUtils.getLocalizedString(context, AuthConfigs.getServiceLocale(),
                            ResourceIds.StringIds.com_pridalio_android_paycologin_network_state_not_available)).setCancelable(false)
                    .setPositiveButton(
                            LocaleUtils.getLocalizedString(context, AuthConfigs.getServiceLocale(),
                                    ResourceIds.StringIds.com_pridalio_android_paycologin_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    // The flag is cleared only by the confirm button. The dialog
                                    // cannot be cancelled; a destroyed activity takes it along.
                                    dialogShowing = false;
                                    if (context instanceof Activity) {
                                        if (((Activity) context).isFinishing()) {
                                            return;
                                        }
                                    }
                                }
                            }).show();
        }
    }
