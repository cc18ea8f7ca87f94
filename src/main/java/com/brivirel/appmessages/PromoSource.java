package com.brivirel.appmessages;

/**
 * Where a get_adjust_url request comes from; sent as its "adjustAdsType".
 */
public enum PromoSource {
	APPMESSAGES("appmessages"),
	ADJUST("adjust");

	private final String value;

	PromoSource(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
