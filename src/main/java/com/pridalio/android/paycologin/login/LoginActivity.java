/*
 * Activity that overrides only back handling and keeps the platform's default behavior.
 */
package com.pridalio.android.paycologin.login;

import android.app.Activity;

public class LoginActivity extends Activity {
    private static final String TAG = "a";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
