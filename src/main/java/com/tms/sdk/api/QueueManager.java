/*
 * Holds one process-wide Volley RequestQueue that sends over TLS with the platform's default
 * certificate checks and keeps no response cache. The queue is built and started once, when
 * getInstance first loads the holder class.
 */
package com.tms.sdk.api;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.RequestQueue;
import com.tms.sdk.common.security.TlsSocketFactory;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class QueueManager {

	private RequestQueue requestQueue = null;

	private final int THREAD_POOL_COUNT = 6;

	private QueueManager() {

		if (requestQueue == null) {
			// 시스템 기본 인증서 검증을 사용하는 SSL 설정.
			TlsSocketFactory sslSocketFactory = null;
			try {
				TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore selects the platform's default trust store.
				trustManagerFactory.init((KeyStore) null);
				TrustManager[] trustManager = trustManagerFactory.getTrustManagers();
				sslSocketFactory = new TlsSocketFactory(trustManager, new SecureRandom());
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (KeyStoreException e) {
				e.printStackTrace();
			}
			// If any setup step above threw, sslSocketFactory is still null here.
			BasicNetwork network = new BasicNetwork(new HurlStack(null, sslSocketFactory));

			// NoCache sends every request to the network; start() launches the dispatchers that
			// run added requests.
			requestQueue = new RequestQueue(new NoCache(), network);
			requestQueue.start();
		}
	}

	public static QueueManager getInstance() {
		return QueueManagerHolder.INSTANCE;
	}

	static class QueueManagerHolder {
		/**
		 * Class initialisation on the first getInstance call runs the constructor exactly once,
		 * even under concurrent calls.
		 */
		private static final QueueManager INSTANCE = new QueueManager();

		private QueueManagerHolder() {
		}
	}
	/**
	 * 큐에 추가하는 부분.
	 * @param request 추가할 요청
	 */
	public void addRequestQueue(StringRequest request) {
		// After stop() the queue is null, so requests passed here are silently dropped.
		if (requestQueue != null) {
			requestQueue.add(request);
		}
	}

	/**
	 * 큐.
	 *
	 * @return 요청 큐
	 */
	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	/**
	 * 사용안함.
	 */
	@Deprecated
	public void stop() {
		// Afterwards getRequestQueue also returns null.
		if (requestQueue != null) {
			requestQueue.stop();
			requestQueue = null;
		}
	}

}
