/*
 * Runs the in-app purchase flow on top of IabHelper for the game's StoreProxy requests. onCreate
 * builds the helper and starts setup. runBillService then stores the request in the static
 * tmpProxy and asks for the inventory. From there the work passes through the asynchronous
 * listeners: inventory query, then either consume or purchase flow, and a purchase ends in a
 * consume. Only a successful consume delivers the item; every failure path shows dialog 10 and
 * calls releaseBillconn. onActivityResult must pass results to the helper, or the purchase
 * listener never fires.
 */
package velnerel.game.HeroTactics2;

import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

import velnerel.google.util.IabHelper;
import velnerel.google.util.IabResult;
import velnerel.google.util.Inventory;
import velnerel.google.util.Purchase;

public class BillingActivity extends ExchangerActivity {
	IabHelper mHelper;
	
	protected static final String BASE64_PUBLIC_KEY = 
			 "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0xwzqrP+FWzNN1qEj+VFZj7biuSDzJl58TTXLZmboSaQXCz8uQ6QHKfdClIMqcuUzr+iEK8PZVMOFPlcwt4BBXbije/D6ULgHeyIoq/Wm4UttU2zTHdEhAC+c/tP/yXesv8Kp5G2pWaUZOSqiMXV4SCfACjHPxWzCH6q2kPNPnDYOp8U1BGmMokh12PL3G7yd1efEXv9Om1QwvStkE7z/q+y3ixGdj0yuCYEELl1yTIMVp982M2JX2YN6utB6H9xHhjBLRZWw4oQbeLdSOIZ/zXcnLVE02hCaC40n0ucUD+C03DAC2+J4XN3Ii9baaN3VNql9RePiWr1C04LhNg1LwIDAQAB";
	private String base64EncodedPublicKey;
	/**
	 * Holds the one request in flight; every listener reads strPID and strItemName from it, so
	 * only one purchase can run at a time.
	 */
	public static StoreProxy tmpProxy = null;
	public static boolean bInitChecked = false;
	
	protected boolean runArmService() {
		return true;
	}
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		base64EncodedPublicKey = BASE64_PUBLIC_KEY;
	
		// Create the helper, passing it our context and the public key to verify signatures with
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) 
			{
				// A failed setup only reports the error; a successful one does nothing more, and
				// runBillService relies on setup having finished.
				if (!result.isSuccess()) {
					MainActivity.resMsg = "Problem setting up in-app billing: " + result;
					BillingActivity.this.showDialog(10);
					return;
				}
			}
		});
	}
	
	public void onDestroy() {
		super.onDestroy();
		if (mHelper != null) {
			// The async-in-progress flag is cleared before dispose, and mHelper is then nulled so
			// no later callback uses a disposed helper.
			mHelper.flagEndAsync();
			mHelper.dispose();
		}
		mHelper = null;
	}
	
	protected boolean runBillService(Object proxy) {
		tmpProxy = (StoreProxy) proxy;
		tmpProxy.bSuccess = false;
		// A fresh random UUID becomes the developer payload, which the purchase listener later
		// compares against the returned purchase.
		tmpProxy.strItemName = UUID.randomUUID().toString();

		// This is a generic failure message set up front; the failure branches overwrite it only
		// when mDebugLog is on, so users normally see this text.
		MainActivity.resMsg = "결제 과정에서 오류가 발생했습니다.\r\n잠시 후 다시 시도 해주십시오.";
		
		mHelper.queryInventoryAsync(mGotInventoryListener);
		
		return true;
	}
	
	/**
	 * Reports the current bSuccess to the proxy and clears tmpProxy, so a request is closed at
	 * most once through this path.
	 */
	private void releaseBillconn() {
		if(tmpProxy != null)
		{
			tmpProxy.onClose(tmpProxy.bSuccess);
			tmpProxy = null;
		}
	}
	
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if(result.isFailure()) 
			{
				if(mHelper.mDebugLog) MainActivity.resMsg = "Error purchasing: " + result;
				BillingActivity.this.showDialog(10);
				releaseBillconn();
				return;
			} 
			else 
			{
				// 이미 보유한 아이템은 먼저 소모 처리
				if(inventory.hasPurchase(tmpProxy.strPID))
				{
					// An unconsumed purchase of the same product is consumed first, which delivers
					// it through the consume listener without charging again.
					mHelper.consumeAsync(inventory.getPurchase(tmpProxy.strPID), mConsumeFinishedListener);
				}
				else
				{	
					// Request code 10001 and the UUID payload go with the flow; its result comes
					// back through onActivityResult into the helper.
					mHelper.launchPurchaseFlow(BillingActivity.this, tmpProxy.strPID, 10001, mPurchaseFinishedListener, tmpProxy.strItemName); // 개발자 임의 payload (UUID)
				}
			}
		}
	};
	
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {

			// This is the only place that sets bSuccess and delivers the item, after both the
			// direct purchase path and the owned-item path.
			if(result.isSuccess()) {
				if(tmpProxy != null)
				{
					tmpProxy.bSuccess = true;
					tmpProxy.onItemPurchaseComplete();
					tmpProxy.onClose(true);
				}
			} else {
				if(mHelper.mDebugLog) MainActivity.resMsg = "Error purchasing: " + result;
				BillingActivity.this.showDialog(10);
				releaseBillconn();
			}
		}
	};
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
		{
			if (result.isFailure()) 
			{
				// Response -1005 gets its own message in place of the generic failure text; both
				// branches still close the request.
				if(result.getResponse() == -1005)
				{
					MainActivity.resMsg = "결제를 취소하였습니다.";
					BillingActivity.this.showDialog(10);
					releaseBillconn();
				}
				else
				{
					if(mHelper.mDebugLog) MainActivity.resMsg = "Error purchasing: " + result;	
					BillingActivity.this.showDialog(10);
					releaseBillconn();
				}
				return;
			}
			else 
			{
				if(tmpProxy != null)
				{
					// Both the SKU and the UUID payload must match the pending request before the
					// purchase is consumed; on a mismatch the request is closed with bSuccess
					// still false.
					if(purchase.getSku().equals(tmpProxy.strPID) && purchase.getDeveloperPayload().equals(tmpProxy.strItemName)) {	
						// 구매 성공한 아이템 소모처리(재구매 가능처리)
						mHelper.consumeAsync(purchase, mConsumeFinishedListener);
					}
					else
					{
						// 결제 SKU 또는 Payload 값 불일치 
						releaseBillconn();
					}
				}
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// lets the helper handle the result of purchase (or any action)
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// The helper returns false for results it does not own, and only those reach the
			// superclass.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
