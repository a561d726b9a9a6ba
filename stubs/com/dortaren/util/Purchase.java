// Stand-in for the in-app billing sample's Purchase: the SKU bought and an order id.
package com.dortaren.util;

public class Purchase {

	private final String sku;
	private final String orderId;

	public Purchase(String sku, String orderId) {
		this.sku = sku;
		this.orderId = orderId;
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}

	@Override
	public String toString() {
		return "Purchase(sku: " + sku + ", orderId: " + orderId + ")";
	}
}
