package com.milelix.httpconn;

/**
 * Receives the answer of one HttpConnect request: the text, and an ErrorCode above zero when
 * there was no usable answer.
 */
public interface HttpListener {
	/**
	 * Request is the answer text; ErrorCode 0 means it can be used.
	 */
	public void onRequest(String Request, int ErrorCode);
}
