// Stand-in for the terminal SDK's device service: one app at a time holds the terminal's devices.
package com.landicorp.android.eptapi;

import android.content.Context;

import com.landicorp.android.eptapi.exception.ReloginException;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.exception.ServiceOccupiedException;
import com.landicorp.android.eptapi.exception.UnsupportMultiProcess;

public class DeviceService {
	private static String holder;

	/** Test hook: the package name of the app holding the service (null if none); set another app's name to occupy it. */
	public static synchronized void setHolder(String app) {
		holder = app;
	}

	public static synchronized String getHolder() {
		return holder;
	}

	/** The app that holds the service may log in again; another app gets ServiceOccupiedException. */
	public static synchronized void login(Context context)
			throws ReloginException, RequestException, ServiceOccupiedException, UnsupportMultiProcess {
		String app = context.getPackageName();
		if (holder != null && !holder.equals(app)) {
			throw new ServiceOccupiedException("device service held by " + holder);
		}
		holder = app;
	}

	public static synchronized void logout() {
		holder = null;
	}
}
