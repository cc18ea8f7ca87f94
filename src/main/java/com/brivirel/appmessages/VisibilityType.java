package com.brivirel.appmessages;

/**
 * When a campaign is shown, as the server's "visibility" names it. CV_EVERY's name is followed by
 * its run interval there, e.g. "every3".
 */
enum VisibilityType {
	CV_ONETIME("onetime"),
	CV_ONGOING("ongoing"),
	CV_EVERY("every"),
	CV_EVENT("event"),
	UNKNOWN("unknown");

	private final String value;

	VisibilityType(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}

	/**
	 * The inverse of toString; any other string gives UNKNOWN.
	 */
	static VisibilityType fromString(String value) {
		for (VisibilityType t : values()) {
			if (t.value.equals(value)) return t;
		}
		return UNKNOWN;
	}
}
