package com.brivirel.appmessages.event;

/**
 * An in-app purchase offered by a campaign; productId is the campaign message's url.
 */
public class InAppPurchaseEvent {
	public final String productId;

	public InAppPurchaseEvent(String productId) {
		this.productId = productId;
	}
}
