/*
 * Adapts the Apache HttpClient SSL socket factory so that the sockets made by both createSocket
 * overrides come from a TLS context built on the platform's default trust managers. The key store
 * given to the constructor is passed only to the superclass.
 */
package com.selrovan.usersdk;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

class DefaultTrustSSLSocketFactory extends SSLSocketFactory {
	SSLContext sslContext;

	public DefaultTrustSSLSocketFactory(KeyStore truststore)
			throws Throwable {
		super(truststore);

		sslContext = SSLContext.getInstance("TLS");
		// Server certificates are checked against the platform's trusted CAs
		TrustManagerFactory tmf = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);

		sslContext.init(null, tmf.getTrustManagers(), null);

	}

	/**
	 * Layers TLS over a socket that is already connected; autoClose decides whether closing the
	 * TLS socket also closes the one beneath it.
	 */
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException {
			return sslContext.getSocketFactory().createSocket(socket, host, port,
					autoClose);

	}

	public Socket createSocket() throws IOException {

			return sslContext.getSocketFactory().createSocket();

	}
}
