/*
 * Robolectric tests of the Play purchase path as TexasClientActivity drives it through
 * mIAPGooglePlay, checked at the native boundary, where ShadowRelayNative records each native call
 * as a "name[args]" string. Each test launches the game over a billing service chosen for that
 * test: UnpaidBillingService, the PaidBillingService defined here, or none. The tests then check
 * the prices sent to the engine, the receipts sent to the server, the dialogs shown and the tokens
 * consumed.
 */
package com.Tq.TexasClientAndroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.Tq.C3Engine.ShadowRelayNative;
import com.android.vending.billing.UnpaidBillingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * The developer payload a purchase must carry to be accepted; a purchase carrying any other
	 * payload is refused, as a test below shows.
	 */
	static final String PAYLOAD = "dzpkOnline20150710";

	// A Play service for a player who pays: it lies among the tests alone.
	static class PaidBillingService extends UnpaidBillingService {
		/**
		 * owned supplies getPurchases. consumed records tokens and is a CopyOnWriteArrayList
		 * because consumeAsync adds to it from its worker thread while the test polls it.
		 */
		final ArrayList<String> owned = new ArrayList<String>();
		final List<String> consumed = new CopyOnWriteArrayList<String>();

		/**
		 * Returns a single detail entry, so only that sku gets Play's title and price.
		 */
		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			Bundle answer = response(OK);
			answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>(Arrays.asList(
					"{\"productId\":\"7920001\",\"title\":\"Chips\",\"description\":\"A pile\",\"price\":\"EUR 8.49\"}")));
			return answer;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle answer = response(OK);
			// A real PendingIntent, so launchPurchaseFlow can start it and Robolectric records the
			// intent sender request that buy checks.
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
					new Intent("buy " + sku), PendingIntent.FLAG_IMMUTABLE));
			return answer;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			// Keeps whatever the parent answer holds and adds every owned item, each paired by
			// index with the signature "sig".
			Bundle answer = super.getPurchases(apiVersion, packageName, type, continuationToken);
			answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", owned);
			ArrayList<String> signatures = new ArrayList<String>();
			for (String data : owned) {
				signatures.add("sig");
			}
			answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return answer;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			// Records the token and always reports OK.
			consumed.add(purchaseToken);
			return OK;
		}
	}

	/**
	 * Builds JSON that Purchase can parse. The token is "token-" plus the sku, so sku 7920003
	 * gives token-7920003.
	 */
	static String purchaseJson(String sku, String payload) {
		return "{\"productId\":\"" + sku + "\",\"developerPayload\":\"" + payload + "\",\"purchaseToken\":\"token-" + sku + "\"}";
	}

	/**
	 * playHost installs the given billing service before the activity starts; the last test passes
	 * null and gets the setup-failure hint.
	 */
	private static TexasClientActivity launch(UnpaidBillingService billing) throws Exception {
		StartGame.playHost(billing);
		return StartGame.launch().get();
	}

	private static String alertText() {
		return shadowOf(StartGame.shownDialog()).getMessage().toString();
	}

	// Buys sku through Play's purchase screen, which answers with data carrying payload.
	private static void buy(TexasClientActivity activity, String sku, String payload) {
		TexasClientActivity.mIAPGooglePlay.DoPurchase(sku);
		// 10001 is the request code that DoPurchase gives the purchase flow, as the captured
		// intent sender request shows.
		assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchaseJson(sku, payload))
				.putExtra("INAPP_DATA_SIGNATURE", "sig-" + sku);
		// Delivers the purchase screen's answer the way Play would: an OK code, the JSON with the
		// given payload, and the signature "sig-" plus the sku.
		activity.onActivityResult(10001, Activity.RESULT_OK, result);
	}

	/**
	 * With UnpaidBillingService all 8 items reach the engine, the first as 7920001 with an empty
	 * title and USD 7.99, and nativeUpdateEmoneyUI comes last. With PaidBillingService the first
	 * item carries Play's title "Chips" and price "EUR 8.49" instead.
	 */
	@Test
	public void pricesReachTheEngineAfterSetup() throws Exception {
		launch(new UnpaidBillingService());
		TexasClientActivity.mIAPGooglePlay.DoQueryPrice();
		List<String> items = ShadowRelayNative.callsOf("nativeUpdateEmoneyInfo");
		assertEquals(8, items.size());
		assertEquals("nativeUpdateEmoneyInfo[7920001, , , USD 7.99, 1.0]", items.get(0));
		assertEquals("nativeUpdateEmoneyUI[]", ShadowRelayNative.calls.get(ShadowRelayNative.calls.size() - 1));

		launch(new PaidBillingService());
		TexasClientActivity.mIAPGooglePlay.DoQueryPrice();
		assertEquals("nativeUpdateEmoneyInfo[7920001, Chips, , EUR 8.49, 1.0]", ShadowRelayNative.callsOf("nativeUpdateEmoneyInfo").get(0));
	}

	/**
	 * getBuyIntent answers with response 3, so launchPurchaseFlow reports "Unable to buy item" and
	 * the alert shows that IabResult text after "Error:Error purchasing: ".
	 */
	@Test
	public void purchaseFromTheStandInFails() throws Exception {
		launch(new UnpaidBillingService());
		TexasClientActivity.mIAPGooglePlay.DoPurchase("7920001");
		assertEquals("Error:Error purchasing: IabResult: Unable to buy item (response: 3)", alertText());
	}

	/**
	 * The receipt sent to the server is the JSON followed by "Signature:" and the signature, with
	 * the sku as the second argument. A purchase with another payload shows the verification alert
	 * and sends nothing, so the count stays at 1.
	 */
	@Test
	public void paidPurchaseSendsTheReceiptAndAnotherPayloadIsRefused() throws Exception {
		TexasClientActivity activity = launch(new PaidBillingService());
		buy(activity, "7920003", PAYLOAD);
		assertEquals(Arrays.asList("nativeSendReceiptDataToServer[" + purchaseJson("7920003", PAYLOAD) + "Signature:sig-7920003, 7920003]"),
				ShadowRelayNative.callsOf("nativeSendReceiptDataToServer"));

		buy(activity, "7920004", "someone else");
		assertEquals("Error:Error purchasing. Authenticity verification failed.", alertText());
		assertEquals(1, ShadowRelayNative.callsOf("nativeSendReceiptDataToServer").size());
	}

	/**
	 * Consuming goes through consumeAsync on a worker thread, so the test waits for a token to
	 * appear before comparing.
	 */
	@Test
	public void consumePurchaseConsumesItsToken() throws Exception {
		PaidBillingService billing = new PaidBillingService();
		TexasClientActivity activity = launch(billing);
		buy(activity, "7920003", PAYLOAD);
		activity.consumePurchase("7920003");
		StartGame.waitFor(() -> !billing.consumed.isEmpty());
		assertEquals(Arrays.asList("token-7920003"), billing.consumed);
	}

	/**
	 * Of the two owned items, only the one carrying PAYLOAD reaches the server, with the signature
	 * "sig" from getPurchases; the query runs on a worker thread, hence the wait.
	 */
	@Test
	public void restoreDeliversOwnedPurchasesWithTheRightPayload() throws Exception {
		PaidBillingService billing = new PaidBillingService();
		billing.owned.add(purchaseJson("7920002", PAYLOAD));
		billing.owned.add(purchaseJson("7920005", "someone else"));
		launch(billing);
		TexasClientActivity.mIAPGooglePlay.DoRestoreOrder();
		StartGame.waitFor(() -> !ShadowRelayNative.callsOf("nativeSendReceiptDataToServer").isEmpty());
		assertEquals(Arrays.asList("nativeSendReceiptDataToServer[" + purchaseJson("7920002", PAYLOAD) + "Signature:sig, 7920002]"),
				ShadowRelayNative.callsOf("nativeSendReceiptDataToServer"));
	}

	/**
	 * With no billing service, setup fails and a purchase shows googleplayInitFail instead of
	 * starting.
	 */
	@Test
	public void purchaseWithoutBillingShowsTheHint() throws Exception {
		TexasClientActivity activity = launch(null);
		TexasClientActivity.mIAPGooglePlay.DoPurchase("7920001");
		assertEquals(activity.getString(R.string.googleplayInitFail), alertText());
	}
}
