/*
 * Requests a purchase of one of two product IDs; result is reset to -1 on each request, isDone
 * reports whether result is 0 or more, and checkCharge whether it is 1.
 */
package velnerel.game.HeroTactics2;

public class MarketBilling {
	
	final static String PID[] = { "ms_1000", "ms_4000" };
	
	static int result = -1;
	private static final String TAG = "***Billing***";
	public void setPrice(int productId) {
		result = -1;
		MainView.showPurchaseDialog(PID[productId]);
	}
	
	public boolean doNetwork() {
		return true;
	}
	public boolean isDone() {
		return result >= 0;
	}
	public boolean checkCharge() {
		return result == 1;
	}

	public void disconnect() {
	}
	
}
