package com.brivirel.appmessages;

/**
 * Which feedback a low rating leads to, as the server's "sort" names it.
 */
enum SortOrder {
	SIMPLIFIED("simplified"),
	COMPLICATED("complicated"),
	UNKNOWN("unknown");

	private final String value;

	SortOrder(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}

	/**
	 * The inverse of toString; any other string gives UNKNOWN.
	 */
	static SortOrder fromString(String value) {
		for (SortOrder t : values()) {
			if (t.value.equals(value)) return t;
		}
		return UNKNOWN;
	}
}
