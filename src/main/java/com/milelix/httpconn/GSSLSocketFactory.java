package com.milelix.httpconn;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Each call returns a new client; nothing is shared between requests.
 */
public class GSSLSocketFactory {

	/**
	 * The client of HttpConnect: its default schemes serve both http and https.
	 */
	public static HttpClient createMyHttpClient() {
		return new DefaultHttpClient();
	}
}
