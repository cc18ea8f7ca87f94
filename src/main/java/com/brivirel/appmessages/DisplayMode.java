package com.brivirel.appmessages;

/**
 * How a rate campaign asks, as the server's "mode" names it.
 */
enum DisplayMode {
	STARTS("stars"),
	CLASSIC("classic"),
	UNKNOWN("unknown");

	private final String value;

	DisplayMode(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}

	/**
	 * The inverse of toString; any other string gives UNKNOWN.
	 */
	static DisplayMode fromString(String value) {
		for (DisplayMode t : values()) {
			if (t.value.equals(value)) return t;
		}
		return UNKNOWN;
	}
}
