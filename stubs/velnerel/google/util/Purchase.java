/*
 * Stand-in for Google's in-app billing helper (the store can't be had here): one purchase of a
 * product, with the payload that the game handed to the purchase flow.
 */
package velnerel.google.util;

public class Purchase {
	String mSku, mDeveloperPayload;

	Purchase(String sku, String developerPayload) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
