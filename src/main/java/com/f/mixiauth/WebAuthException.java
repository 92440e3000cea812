/*
 * Error passed to AuthListener.onWebError, keeping the WebView error code and failing URL
 * alongside the description used as its message.
 */
package com.f.mixiauth;

public class WebAuthException extends Throwable {

	private int errorCode;
	private String failingUrl;
	
	public WebAuthException(String description, int errorCode, String failingUrl) {
		super(description);
		this.errorCode = errorCode;
		this.failingUrl = failingUrl;
	}
}
