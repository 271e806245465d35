/*
 * Lazily creates one LoginApiClient shared by every API class, built from the application context
 * held by AuthSession.
 */
package com.pridalio.android.paycologin.api.core;

import android.content.Context;

import com.pridalio.android.paycologin.auth.AuthSession;
import com.pridalio.android.paycologin.login.LoginApiClient;

public class ApiClient {
	private static LoginApiClient httpClient;

	/**
	 * @return 서버와 통신하는 HttpClient
	 */
	public static synchronized LoginApiClient getHttpClient() {
		// Synchronized, so concurrent first calls create a single client; the context is read only
		// on this first call.
		if (httpClient == null) {
			Context appContext = AuthSession.getInstance().getAppContext();
			httpClient = new LoginApiClient(appContext);
		}

		return httpClient;
	}

}
