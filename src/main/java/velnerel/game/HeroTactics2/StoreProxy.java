/*
 * Takes purchase callbacks and writes MarketBilling.result: 1 on completion or a successful close,
 * else 0.
 */
package velnerel.game.HeroTactics2;

public class StoreProxy 
{
	public int nType;
	public String strItemName = "";
	public boolean bSuccess = false;
	public int nPrice;
	public String strPID;
	public void onItemPurchaseComplete()
	{
		MarketBilling.result = 1;
	}
	public void onClose(boolean bSuccess)
	{	
		MarketBilling.result = (bSuccess ? 1 : 0);
	}
}
