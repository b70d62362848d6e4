/*
 * Stand-in for Google's in-app billing helper (the store can't be had here): the products the
 * player owns and has not consumed yet, kept by product id.
 */
package velnerel.google.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}
}
