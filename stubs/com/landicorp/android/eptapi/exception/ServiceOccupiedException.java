// Stand-in for the terminal SDK's checked exception: the device service is held by another app.
package com.landicorp.android.eptapi.exception;

public class ServiceOccupiedException extends Exception {
	public ServiceOccupiedException(String message) {
		super(message);
	}
}
