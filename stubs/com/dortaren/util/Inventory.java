// Stand-in for the in-app billing sample's Inventory: the purchases owned, by SKU.
package com.dortaren.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
