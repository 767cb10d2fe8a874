// Stand-in for the terminal SDK's checked exception: a request the device refused.
package com.landicorp.android.eptapi.exception;

public class RequestException extends Exception {
	public RequestException(String message) {
		super(message);
	}
}
