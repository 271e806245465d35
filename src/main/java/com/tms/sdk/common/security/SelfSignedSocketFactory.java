package com.tms.sdk.common.security;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The MQTT-over-SSL socket factory: trusts the certificates of the given key store (the stored
 * sign key and its password).
 */
public class SelfSignedSocketFactory {
	public static SocketFactory getSSLSocketFactory(InputStream keyStream, String password) throws Exception {
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// A null password throws before anything is loaded.
		keyStore.load(keyStream, password.toCharArray());
		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(keyStore);
		SSLContext context = SSLContext.getInstance("TLS");
		// With no key managers the client presents no certificate. Only the certificates in the
		// store are trusted for the server.
		context.init(null, trustManagerFactory.getTrustManagers(), null);
		return context.getSocketFactory();
	}
}
