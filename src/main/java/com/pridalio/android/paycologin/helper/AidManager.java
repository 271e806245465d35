/*
 * Looks up the device advertising ID off the main thread and, when one is usable, reports it to
 * the server through LoginApi.sendLogAid. The AsyncTask's doInBackground calls loadAid, which
 * turns each unusable outcome (tracking limited, empty ID, exception) into an empty string.
 * onPostExecute then sends only a non-empty ID, and both upload callbacks just log the response.
 */
package com.pridalio.android.paycologin.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.pridalio.android.paycologin.api.LoginApi;
import com.pridalio.android.paycologin.api.core.ApiStringCallback;
import com.pridalio.android.paycologin.log.Logger;

public class AidManager
{
    static final String TAG = "a";

    public static void fetchAid(Context context)
    {
        try
        {
            (new AsyncTask()
            {
                private String loadAid() {
                    try {
                        AdvertisingIdClient.Info adInfo;
                        // The lookup blocks, which is why it runs inside doInBackground rather
                        // than on the caller's thread.
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                        // When the user has limited ad tracking, the ID is dropped, and the result
                        // is the same as a missing ID.
                        if (adInfo.isLimitAdTrackingEnabled()) {
                            return ("");
                        }
                        if (StringUtils.isEmpty(adInfo.getId())) {
                            return ("");
                        }
                        return (adInfo.getId());
                    } catch (Exception e) {
                        Logger.errorWithThrowable(TAG, e.getMessage(), e);
                    }
                    // Reached only after an exception; the empty string makes onPostExecute skip
                    // the upload.
                    return ("");
                }
                @Override
                protected Object doInBackground(Object[] objects) {
                    return loadAid();
                }
                @Override
                protected void onPostExecute(Object o) {
                    // Runs on the main thread, and the cast holds because doInBackground only
                    // returns loadAid's String.
                    String aid = (String) o;
                    Logger.debug(TAG, "=====aid:".concat(String.valueOf(aid)));
                    if (StringUtils.isNotEmpty(aid)) {
                        LoginApi.sendLogAid(aid, new ApiStringCallback() {
                            @Override
                            public void onError(String error) {
                                Logger.error(TAG, "Error occurred in saveAid()|response=".concat(String.valueOf(error)));
                            }
                            @Override
                            public void onSuccess(String result) {
                                Logger.debug(TAG, "success save aid|response=".concat(String.valueOf(result)));
                            }
                        });
                    }
                }
            }).execute(new Void[0]);

        } catch (Exception e) {
            // Catches failures in creating or starting the task; errors inside the task are
            // handled in loadAid.
            Logger.errorWithThrowable(TAG, e.getMessage(), e);

        }// try/catch

    }
}
