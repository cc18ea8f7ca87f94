package com.brivirel.appmessages;

/**
 * What a campaign does, as the server's "campaign_type" names it.
 */
enum CampaignType {
	RATE("rate"),
	CROSS_PROMO("cross_promo"),
	IN_APP_PURCHASE("in_app_purchase"),
	UNKNOWN("unknown");

	private final String value;

	CampaignType(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}

	/**
	 * The inverse of toString; any other string gives UNKNOWN.
	 */
	static CampaignType fromString(String value) {
		for (CampaignType t : values()) {
			if (t.value.equals(value)) return t;
		}
		return UNKNOWN;
	}
}
