/*
 * Fetches an FCM token on a background thread for one or more sender ids. A successful token is
 * stored under "registration_id". The Callback then receives the outcome in onPostExecute, on the
 * main thread. Result carries either the token or an error text from doInBackground to
 * onPostExecute.
 */
package com.tms.sdk.push;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.DataKeyUtil;

import java.util.ArrayList;
import java.util.List;

public class FCMRequestToken extends AsyncTask<String, FCMRequestToken.Result, FCMRequestToken.Result> {

    private Context context;
    private List<String> fcmSenderIdList;
    private Callback callback;

    public FCMRequestToken(Context context, String senderId, Callback callback) {
        this.context = context;
        fcmSenderIdList = new ArrayList<>();
        fcmSenderIdList.add(senderId);
        this.callback = callback;
    }

    /**
     * The given list is stored as is, not copied, so the caller's list is the one joined in
     * doInBackground.
     */
    public FCMRequestToken(Context context, List<String> senderIds, Callback callback) {
        this.context = context;
        fcmSenderIdList = senderIds;
        this.callback = callback;
    }

    @Override
    protected Result doInBackground(String... params) {
        Result result = new Result();

        String senderId = "";
        // Sender ids are joined with commas; for example, ["111", "222"] becomes "111,222". A null
        // or empty list yields "", which is reported as "senderId is empty".
        if (fcmSenderIdList != null) {
            StringBuilder build = new StringBuilder();
            for (int i = 0; i < fcmSenderIdList.size(); i++) {
                build.append(fcmSenderIdList.get(i));
                if (i != fcmSenderIdList.size() - 1) {
                    build.append(",");
                }
            }
            senderId = build.toString();
        }

        if (!TextUtils.isEmpty(senderId)) {
            String token = null;
            String message = null;
            try {
                // getToken blocks until the token is fetched, which is why the request runs in
                // doInBackground rather than on the caller's thread.
                token = FirebaseInstanceId.getInstance().getToken(senderId, "FCM");
                message = "success";
            } catch (Exception e) {
                // The exception text becomes the failure message, with a fixed fallback if
                // toString is empty.
                if (!TextUtils.isEmpty(e.toString())) {
                    message = e.toString();
                } else {
                    message = "FirebaseInstanceId getToken error";
                }
            }
            CLog.i("[FCMRequestToken] senderId : " + fcmSenderIdList.toString() + " token : " + token + " message : " + message);
            // An empty token or the literal "SERVICE_NOT_AVAILABLE" counts as failure. In that
            // case the message is whatever the try block set, either "success" or the error text.
            if (TextUtils.isEmpty(token) || "SERVICE_NOT_AVAILABLE".equals(token)) {
                result.setSuccess(false);
                result.setMessage(message);
            } else {
                result.setSuccess(true);
                // On success the message field carries the token itself, so callers read the token
                // from the callback's message argument.
                result.setMessage(token);
                //환경설정 값 업데이트
                DataKeyUtil.setDBKey(context, "registration_id", token);
            }
        } else {
            result.setSuccess(false);
            result.setMessage("senderId is empty");
        }
        return result;
    }

    @Override
    protected void onPostExecute(FCMRequestToken.Result result) {
        super.onPostExecute(result);
        // The callback is optional; when set, it gets the flag and message on the main thread.
        if (callback != null) {
            callback.callback(result.isSuccess(), result.getMessage());
        }
    }

    /**
     * Holds the outcome handed from doInBackground to onPostExecute: a success flag plus either
     * the token or an error text.
     */
    public static class Result {
        private boolean isSuccess;
        private String message;

        public String getMessage() {
            return message;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setSuccess(boolean success) {
            isSuccess = success;
        }
    }

    public interface Callback {
        public void callback(boolean isSuccess, String message);
    }
}
