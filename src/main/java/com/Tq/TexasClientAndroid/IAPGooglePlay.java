/*
 * Drives Google Play in-app billing for a fixed list of eight SKUs through IabHelper, passing
 * prices and purchase receipts to native code through RelayNative. Init must run first: it fills
 * index-aligned SKU, price and title lists, then starts helper setup, whose callback sets
 * iap_is_ok and fetches store prices. DoPurchase and DoRestoreOrder refuse to run until that flag
 * is set, and purchase results arrive only if the host activity forwards onActivityResult here.
 * Each verified purchase is sent to the server and kept in mPurchases until ConsumPurchase is
 * called with its SKU. onDestroy clears the helper so late callbacks return early.
 */
package com.Tq.TexasClientAndroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.Tq.C3Engine.RelayNative;
import com.Tq.util.IabHelper;
import com.Tq.util.IabResult;
import com.Tq.util.Inventory;
import com.Tq.util.Purchase;
import com.Tq.util.SkuDetails;
import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class IAPGooglePlay {
	/**
	 * Set only by a successful setup callback; gates pricing, purchasing and restoring.
	 */
	private boolean iap_is_ok = false;
	/**
	 * True once GetPrice has read a details list, meaning price_list and title_list hold store
	 * values rather than local defaults.
	 */
	private boolean price_is_ok = false;

	private Activity parentActivity;
	private Context applicationContext;
	IabHelper mHelper;

	/**
	 * Index-aligned with myPrices; those prices are defaults kept until store data replaces them.
	 */
	private String[] mySkus = { "7920001", "7920002", "7920003", "7920004",
			"7920005", "7920006", "7920007", "7920008" };
	private String[] myPrices = { "USD 7.99", "USD 6.99", "USD 5.99",
			"USD 4.99", "USD 3.99", "USD 2.99", "USD 1.99", "USD 0.99" };
	/**
	 * These three lists share indices with each other and with mySkus, and are built by
	 * GetLocalItemList.
	 */
	private List<String> sku_list;
	private List<String> price_list;
	private List<String> title_list;

	private IInAppBillingService billingservice;

	/**
	 * Request code given to launchPurchaseFlow, matched by handleActivityResult when the result
	 * comes back.
	 */
	static final int RC_REQUEST = 10001;

	static final String TAG = "TexasOnline";
	
	/**
	 * Purchases already forwarded to the server and not yet consumed, looked up by SKU in
	 * ConsumPurchase.
	 */
	private List<Purchase> mPurchases = new ArrayList<Purchase>();

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {

			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);
			
			// mHelper is nulled in onDestroy, so a callback arriving after disposal does nothing.
			if (mHelper == null) {
				return;
			}

			// Success is only logged; the receipt was already sent in GetEmoneyFormService.
			if (result.isSuccess()) {

				Log.d(TAG, "Consumption successful. Provisioning.");
			} else {
				TexasClientActivity.mInstance
						.complain("Error while consuming: " + result);
			}
		}
	};

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);

			if (mHelper == null) {
				return;
			}

			if (result.isFailure()) {
				TexasClientActivity.mInstance.complain("Error purchasing: "
						+ result);
				return;
			}

			// The payload must match the one DoPurchase sends, otherwise the purchase is not
			// forwarded.
			if (!verifyDeveloperPayload(purchase)) {
				TexasClientActivity.mInstance
						.complain("Error purchasing. Authenticity verification failed.");
				return;
			}

			Log.d(TAG, "Purchase successful.");

			// Not consumed here; the purchase waits in mPurchases until ConsumPurchase is called
			// for its SKU.
			GetEmoneyFormService(purchase);


		}
	};

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            if (mHelper == null) return;

            if (result.isFailure()) {
                TexasClientActivity.mInstance.complain("Failed to query inventory: " + result);
                return;
            }

            // The list is rebuilt from the store's owned items, so queued entries are dropped and
            // re-added only if still owned and verified.
            mPurchases.clear();
            Log.d(TAG, "Query inventory was successful.");
            // Each owned, verified purchase for a known SKU is sent to the server again, by the
            // same path as a fresh purchase.
            for(int i=0; i<sku_list.size(); i++) {
                Purchase gasPurchase = inventory.getPurchase(sku_list.get(i));
                if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
                    GetEmoneyFormService(inventory.getPurchase(sku_list.get(i)));
                }
			}
        }
    };

	public void Init(final Activity activity) {
		parentActivity = activity;
		applicationContext = parentActivity.getApplicationContext();

		// Built before setup starts so the lists exist when the setup callback calls DoQueryPrice.
		GetLocalItemList();

		// Public key from resources, which IabHelper uses to check purchase signatures.
		String base64EncodedPublicKey = TexasClientActivity.mInstance.getString(R.string.googleplayKey);
		mHelper = new IabHelper(applicationContext, base64EncodedPublicKey);
		
        mHelper.enableDebugLogging(false);

		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					TexasClientActivity.mInstance
							.complain("Problem setting up in-app billing: "
									+ result);
					return;
				}

				if (mHelper == null) {
					return;
				}

				iap_is_ok = true;

                Log.d(TAG, "Setup successful. Querying inventory.");
				// price_is_ok is still false here, so this call only fetches prices, and they
				// reach native code on the next DoQueryPrice.
				DoQueryPrice();
			}
		});
	}

	public void GetLocalItemList() {

		// Reset because the lists are rebuilt with local defaults.
		price_is_ok = false;

		sku_list = new ArrayList<String>();
		price_list = new ArrayList<String>();
		title_list = new ArrayList<String>();
		for (String strSkuId : mySkus)
			sku_list.add(strSkuId);

		for (String strPrice : myPrices) {
			price_list.add(strPrice);
			// One empty title per price keeps title_list the same length as the other two lists.
			title_list.add("");
		}
	}

	public void DoQueryPrice() {

		if (!iap_is_ok) {
			return;
		}

		// Pushes the prices from the previous fetch to native code and then fetches again, so
		// native code sees prices one fetch behind.
		if (price_is_ok) {
			Log.d(TAG, "==========nativeUpdateEmoneyInfo");
			for (int i = 0; i < sku_list.size(); i++) {
				// Each entry sends SKU, title, an empty string, price and 1.0.
				RelayNative.nativeUpdateEmoneyInfo(sku_list.get(i),
						title_list.get(i), "", price_list.get(i), 1.0);
			}
			RelayNative.nativeUpdateEmoneyUI();
		}

		GetPrice();
	}

	private void GetPrice() {

		ArrayList<String> itemIdList = new ArrayList<String>();

		for (String strSkuId : sku_list)
			itemIdList.add(strSkuId);

		if (mHelper == null) {
			return;
		}

		// Queries the billing service directly rather than through IabHelper; nothing is done
		// while the service is not yet bound.
		billingservice = mHelper.getService();
		if (billingservice == null) {
			return;
		}

		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", itemIdList);

		try {
			Log.d(TAG, "==========getSkuDetails");

			// Uses API version 3 with item type "inapp"; the response code is only logged, and the
			// details list decides the outcome.
			Bundle skuDetails = billingservice.getSkuDetails(3,
					parentActivity.getPackageName(), "inapp", querySkus);
			int responseCode = skuDetails.getInt("RESPONSE_CODE");

			Log.d(TAG, String.format("==========response = %d", responseCode));

			ArrayList<String> responseList = skuDetails
					.getStringArrayList("DETAILS_LIST");
			if (responseList != null) {

				Log.d(TAG, String.format("==========responseList = %s",
						responseList));

				Iterator<String> responseIterator = responseList.iterator();
				while (true) {
					if (!responseIterator.hasNext()) {
						// Set once every entry has been read, even if some failed to parse.
						price_is_ok = true;
						break;
					}

					String thisResponse = responseIterator.next();
					try {
						SkuDetails details = new SkuDetails(thisResponse);

						Log.d(TAG,
								String.format(
										"-----sku=%s, title=%s, dec=%s, price=%s\n------",
										details.getSku(), details.getTitle(),
										details.getDescription(), details.getPrice()));

						// Matches by SKU rather than by position, so order in the response does
						// not matter; an SKU missing from the response keeps its previous price
						// and title.
						for (int i = 0; i < sku_list.size(); i++) {
							if (sku_list.get(i).equals(details.getSku())) {
								price_list.set(i, details.getPrice());
								title_list.set(i, details.getTitle());
							}
						}

					} catch (JSONException e) {
						// An unparseable entry is skipped and the rest are still processed.
						e.printStackTrace();
					}
				}

			}

		} catch (RemoteException e) {
			// A remote failure leaves price_is_ok unchanged.
			e.printStackTrace();
		}
	}

	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		// Exact match against the constant DoPurchase sends; a purchase with no payload fails.
		if (payload != null && payload.compareTo("dzpkOnline20150710") == 0) {
			Log.d(TAG, "verifyDeveloperPayload successfully");
			return true;
		}

		return false;
	}

	public void DoPurchase(String sku) {
		// Any missing piece shows the init-failure hint instead of starting a flow.
		if (!iap_is_ok || mHelper == null || mPurchaseFinishedListener == null || sku == null) {
			TexasClientActivity.mInstance.showMessage("Hint",
					TexasClientActivity.mInstance.getString(R.string.googleplayInitFail));
			return;
		}

		String payload = "dzpkOnline20150710";

		try {
			// The result comes back through onActivityResult to mPurchaseFinishedListener; only
			// one async helper operation may run at a time.
			mHelper.launchPurchaseFlow(parentActivity, sku, RC_REQUEST, mPurchaseFinishedListener, payload);
		} catch (IabHelper.IabAsyncInProgressException e) {
			TexasClientActivity.mInstance
					.complain("Error launching purchase flow. Another async operation in progress.");
		}

	}

	public void GetEmoneyFormService(Purchase purchase) {
		mPurchases.add(purchase);
		// The receipt is the purchase JSON followed by "Signature:" and the signature, sent
		// together with the SKU.
		RelayNative.nativeSendReceiptDataToServer(purchase.getOriginalJson() + "Signature:" + 
				purchase.getSignature(), purchase.getSku());
	}
	
	/**
	 * Consumes only the first queued purchase with the given SKU, so a SKU queued twice needs two
	 * calls; an unknown SKU does nothing.
	 */
	public void ConsumPurchase(String strSku) {
		Iterator<Purchase> it = mPurchases.iterator();
		while(it.hasNext()) {
			Purchase purchase = it.next();
			if (purchase.getSku().equals(strSku)) {
				try {
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
					// Removed only after consumeAsync starts; if another operation is running, the
					// entry stays for a later retry.
					it.remove();	
				} catch (IabHelper.IabAsyncInProgressException e) {
					TexasClientActivity.mInstance.complain("Error consuming purchase. Another async operation in progress.");
				}
				 
				break;
			}
		}
	}

	/**
	 * Returns whether the helper took this result, so the host can handle it itself when false.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG,"onActivityResult(" + requestCode + "," + resultCode + "," + data);
        
        boolean handled;
        
        if (mHelper == null){
        	handled = false;
        } else {
            handled = mHelper.handleActivityResult(requestCode, resultCode, data);
            if (handled)
            	Log.d(TAG,"handled = TRUE");
            else
            	Log.d(TAG,"handled = FALSE");
        }
        
        return handled;

	}

    protected void onDestroy() {
        if (mHelper != null) {
            // disposeWhenFinished lets a running operation end first; nulling mHelper makes
            // pending listeners return early.
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }

	public void DoRestoreOrder() {

		if (!iap_is_ok) {
			TexasClientActivity.mInstance.showMessage("Hint", TexasClientActivity.mInstance.getString(R.string.googleplayInitFail));
			return;
		}
		
        if (mGotInventoryListener == null){
        	return;
        }

        try {
            // Owned items come back in mGotInventoryListener, which resends them to the server.
            mHelper.queryInventoryAsync(mGotInventoryListener);
        }
        catch (IabHelper.IabAsyncInProgressException e) {
        	TexasClientActivity.mInstance.complain("Error querying inventory. Another async operation in progress.");
        }
	}

}
