/*
 * Error passed to AuthListener.onError, carrying only a message.
 */
package com.f.mixiauth;

public class AuthException extends Throwable {

	private int errorCode = 0;
	
	public AuthException(String detailMessage) {
		super(detailMessage);
	}
}
