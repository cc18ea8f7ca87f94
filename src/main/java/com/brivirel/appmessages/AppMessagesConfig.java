package com.brivirel.appmessages;

/**
 * Settings for AppMessages.init, built in a chain: the app's sdk key and secret, the lowest
 * android.util.Log priority that is logged, and whether the server answers in debug mode.
 */
public final class AppMessagesConfig {
	String apiKey;
	String apiSecret;
	int logLevel = android.util.Log.ERROR;
	boolean debug;

	public AppMessagesConfig setApiKey(String apiKey) {
		this.apiKey = apiKey;
		return this;
	}

	public AppMessagesConfig setApiSecret(String apiSecret) {
		this.apiSecret = apiSecret;
		return this;
	}

	public AppMessagesConfig setLogLevel(int logLevel) {
		this.logLevel = logLevel;
		return this;
	}

	public AppMessagesConfig setDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	public AppMessagesConfig build() {
		return this;
	}
}
