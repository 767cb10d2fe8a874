// Small working replacement for the finance library's application class: holds the communication parameters.
package com.landicorp.android.finance.app;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class FinanceApplication extends Application {
	private final Map<String, String> communication = new HashMap<String, String>();

	public FinanceApplication() {
		communication.put("timeout", "60");
	}

	/** A communication parameter by name ("timeout" in seconds), or null if it is not set. */
	public String getCommunicationParameter(String name) {
		return communication.get(name);
	}
}
