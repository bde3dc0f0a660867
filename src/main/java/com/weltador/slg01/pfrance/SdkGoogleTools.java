/*
 * Runs Google Play in-app billing for seven consumable products through an IabHelper, and reports
 * finished purchases to the game's native side and to two analytics services. init creates the
 * helper and starts setup. The setup callback queries the inventory, and every owned product it
 * finds is consumed. PayItem starts a purchase and stores the chosen index in the static
 * s_PaySelector. The purchase callback consumes the bought item, and the consume callback checks
 * the SKU against that index before calling SendPurchaseToServer. Activity results must be
 * forwarded through handleResult so the helper can finish a purchase flow.
 */
package com.weltador.slg01.pfrance;

import android.content.Intent;
import android.util.Log;

import cn.sybeno.trackingcode.android.SybeNoTrackingCode;

import com.appsflyer.AppsFlyerLib;
import com.weltador.googlebilling.util.IabHelper;
import com.weltador.googlebilling.util.IabResult;
import com.weltador.googlebilling.util.Inventory;
import com.weltador.googlebilling.util.Purchase;

import java.util.HashMap;
import java.util.Map;

//支付处理
public class SdkGoogleTools {
	public  static final String TAG = "MyGoogle";
	/**
	 * Parallel to STR_PAYNAMES: entry i is the price of product i, sent as USD revenue. For
	 * example, index 2 pairs "9.99" with "warship_fr_play_googleplay_3".
	 */
	private static final String[] tPayCost = {"1.99","3.99","9.99","15.99","49.99","89.99","5.99"};
	// 充值
	public static final String[] STR_PAYNAMES= {"warship_fr_play_googleplay_1","warship_fr_play_googleplay_2","warship_fr_play_googleplay_3",
		"warship_fr_play_googleplay_4","warship_fr_play_googleplay_5","warship_fr_play_googleplay_6","warship_fr_play_googleplay_7"};
	public static final String STR_GOOGLE_KEY = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
	/**
	 * -1 means no purchase has been started in this process. PayItem sets it, and the purchase and
	 * consume callbacks compare SKUs against the name at this index.
	 */
	public static int s_PaySelector = -1;	//当前购买项
	IabHelper m_PayHelper = null;


	//支付
	public void PayItem(String tStr) {
		if (m_PayHelper==null)
		{
			Log.d(TAG,"PayHelper NULL");
			return;
		}
		// The expected input is "index,payload". For example, "2,abc" buys STR_PAYNAMES[2] with
		// developer payload "abc" and request code 10003. Input without a comma fails when
		// StrSp[1] is read.
		String[] StrSp = tStr.split(",");
		int tIndex = Integer.parseInt(StrSp[0]);

		// If setup has not finished, the call does nothing and leaves s_PaySelector unchanged.
		if (m_PayHelper.isSetupDone()) {
			s_PaySelector = tIndex;
			try {
				// The request code is 10001 plus the index, so each product gets its own code. The
				// result arrives through handleResult.
				m_PayHelper.launchPurchaseFlow(MainGame.s_Game,
						STR_PAYNAMES[tIndex],
						10001 + tIndex,
						mPurchaseFinishedListener,
						StrSp[1]);
			} catch (IabHelper.IabAsyncInProgressException e) {
				System.out.println("PayItem Error:");
				e.printStackTrace();
			}
		}
	}

	//销毁
	public void destroyGoogle(){
		if (m_PayHelper != null){
			try {
				m_PayHelper.dispose();
			} catch (IabHelper.IabAsyncInProgressException e) {
				System.out.println("destroyGoogle Error:");
				e.printStackTrace();
			}
		}
		// Once the helper is null, PayItem and handleResult return early, and so do the setup,
		// inventory and purchase callbacks.
		m_PayHelper = null;
	}

	//初始化
	public void init() {
		m_PayHelper = new IabHelper(MainGame.s_Game, STR_GOOGLE_KEY);
		if (m_PayHelper!=null) {
			m_PayHelper.startSetup(mSetupListener);
		}
	}
	
	public void SendPurchaseToServer(final Purchase purchase,int tSelector)
	{
		// The native side receives payload, signature and original JSON joined with '|', so it can
		// check the purchase.
		MainGame.J2CPayBackJava(purchase.getDeveloperPayload()+"|"+purchase.getSignature()+"|"+purchase.getOriginalJson());
		// The range check guards only the analytics calls that index tPayCost. The native callback
		// above has already run.
		if(tSelector<tPayCost.length && tSelector >=0)
		{
			SybeNoTrackingCode.onEvent(MainGame.s_Game, "Player", "$" + tPayCost[tSelector], "PaymentCost");
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_revenue", tPayCost[tSelector]);
			eventValue.put("af_content_type", "category_a");
			eventValue.put("af_content_id", STR_PAYNAMES[tSelector]);
			eventValue.put("af_currency", "USD");
			AppsFlyerLib.getInstance().trackEvent(MainGame.s_AppContext, "af_purchase", eventValue);
		}
	}
	
	//初始化回调
	IabHelper.OnIabSetupFinishedListener mSetupListener = new IabHelper.OnIabSetupFinishedListener() {
		public void onIabSetupFinished(IabResult result) {
			if (!result.isSuccess()) {

				Log.d(TAG, "Problem setting up in-app billing: " + result);
				return;
			}

			Log.d(TAG, "Setup finished.");

			//check purshases
			if(m_PayHelper != null){
				try {
					m_PayHelper.queryInventoryAsync(mGotInventoryListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					System.out.println("onIabSetupFinished Error:");
					e.printStackTrace();
				}
			}
		}
	};
	
	//初始化完毕后选择查询结果
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (m_PayHelper == null) return;

			// Is it a failure?
			if (result.isFailure()) {
				Log.d(TAG, "Failed to query inventory: " + result);
				return;
			}
			
			//查看该用户是否有购买未消耗的
			Purchase tgold = null;
            // Owned items are consumed so they can be bought again. At startup s_PaySelector is
            // -1, so the consume callback returns before SendPurchaseToServer and these restored
            // items are not reported.
            for (int i = 0; i < STR_PAYNAMES.length; i++) {
                if (inventory.hasPurchase(STR_PAYNAMES[i])) {
                    tgold = inventory.getPurchase(STR_PAYNAMES[i]);
                    try {
                        m_PayHelper.consumeAsync(tgold, mConsumeFinishedListener);
                        Log.d(TAG, "Restore:"+STR_PAYNAMES[i]);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                    	System.out.println("onQueryInventoryFinished Error:");
						e.printStackTrace();
                    }
                }
            }

			Log.d(TAG, "Setup In successful. Querying inventory.");
		}
	};
	
	//支付回调
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
	 = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			if (result.isFailure()) {
				Log.d(TAG, "Error purchasing: " + result);
				return;
			} 
			
			if (m_PayHelper == null) {
				Log.d(TAG, "PurchaseFinish null");
				return;
			}
			if(s_PaySelector == -1)
			{
				Log.d(TAG, "We Not Pay Any Thing");
				return;
			}
			final Purchase gpurchase = purchase;
			//判断是否是我们要得到的
			if (!gpurchase.getSku().equals(STR_PAYNAMES[s_PaySelector])) {
				return;
			}

			// Consume the purchase
			try {
				m_PayHelper.consumeAsync(purchase, mConsumeFinishedListener);
				Log.d(TAG, "PayWin: "+purchase.getOriginalJson());
			} catch (IabHelper.IabAsyncInProgressException e) {
				System.out.println("OnIabPurchaseFinishedListener Error:");
				e.printStackTrace();
			}
		}
	};
	
	// Called when consumption is complete
	//支付后结果回调
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
			new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// Only a successful consume with a SKU that matches the current selector reaches
			// SendPurchaseToServer.
			if (result.isSuccess()) {
				//判断是否是我们要得到的
				if(s_PaySelector == -1)
				{
					Log.d(TAG, "We Not Pay Any Thing");
					return;
				}
				if (!purchase.getSku().equals(STR_PAYNAMES[s_PaySelector])) {
					return;
				}
				//添加充值奖励
				SendPurchaseToServer(purchase,s_PaySelector);
			} else {
				Log.d(TAG, "Error while consuming: " + result);
			}
		}
	};


	public boolean handleResult(int requestCode, int resultCode, Intent data)
	{
		if (m_PayHelper == null)
		{
			Log.d(TAG, "HandleResult Helper Null !");
			return false;
		}
		// Returns true only when the helper recognised and handled this activity result.
		if (!m_PayHelper.handleActivityResult(requestCode, resultCode, data))
		{
			return false;
		}
		return true;
	}
};
