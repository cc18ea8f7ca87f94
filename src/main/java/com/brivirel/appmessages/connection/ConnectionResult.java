/*
 * Immutable holder of a string value and a success flag, created only within this package.
 */
package com.brivirel.appmessages.connection;

public final class ConnectionResult {
	private final String value;
	private final boolean success;

	ConnectionResult(String value, boolean success) {
		this.value = value;
		this.success = success;
	}

	public String getValue() {
		return value;
	}
}
