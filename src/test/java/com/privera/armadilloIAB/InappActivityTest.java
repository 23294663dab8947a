/*
 * Robolectric tests of the in-app billing activity against a fake Play Store billing service that
 * knows four priced SKUs. Tests mark SKUs as paid, drive purchase and restore through the
 * activity, and then read its response state and SKU. The buy helper returns the store's
 * purchase-screen result through onActivityResult and polls, because the outcome arrives later.
 * Two tests run local HTTP servers to check what verification posts and how an answer that cannot
 * be decrypted is treated.
 */
package com.privera.armadilloIAB;

import static com.privera.androidtracker.UnityLog.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;

import com.android.vending.billing.PlayStoreBilling;
import com.privera.androidtracker.UnityLog;
import com.privera.verify.VerifyServer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class InappActivityTest {
	/**
	 * Field initializers run in declaration order, so the billing service is registered before the
	 * activity is built.
	 */
	private final PlayStoreBilling store = UnityLog.bindStore("coins", "0.99", "gems", "1.99", "noads", "2.99", "extra", "0.49");
	private final InappActivity shop = Robolectric.buildActivity(InappActivity.class).setup().get();

	private void buy(String sku, String url) throws Exception {
		// Runs the work the activity posted during setup before the catalogue is set. Only noads
		// is in the second list, which the tests below show is kept rather than consumed.
		idle();
		shop.setProductsIAB("[\"coins\",\"gems\",\"noads\",\"extra\"]", "[\"noads\"]");
		shop.purchaseIAB(sku, url, "payload");
		Instrumentation.ActivityResult screen = store.buyScreenResult();
		// Passes the request code and the store's result on, as Android would when the purchase
		// screen closes.
		shop.onActivityResult(123123, screen.getResultCode(), screen.getResultData());
		// Waits at most 50 × 20 ms = 1 s for the state to leave STATE_PENDING. A timeout is left
		// for the caller's assertions to catch.
		for (int i = 0; i < 50 && shop.getResponseStateIAB() == InappActivity.STATE_PENDING; i++) Thread.sleep(20);
	}

	@Test
	public void catalogueListsTheSkusThatTheStoreKnows() throws Exception {
		idle();
		JSONObject catalogue = new JSONObject(shop.setProductsIAB("[\"coins\",\"gems\",\"lives\"]", "[]"));
		// lives is unknown to the store, so only coins and gems appear, mapped to their prices.
		assertEquals(2, catalogue.length());
		assertEquals("1.99", catalogue.getString("gems"));
	}

	@Test
	public void paidPurchaseIsConsumedAndCompletes() throws Exception {
		store.pay("coins");
		buy("coins", "");
		assertEquals(InappActivity.STATE_COMPLETE_OK, shop.getResponseStateIAB());
		assertEquals("coins", shop.getSKU());
		// coins is not in the kept list, so the purchase is consumed and the store no longer owns
		// it.
		assertFalse(store.owns("coins"));
		// Acknowledging the message returns the activity to pending with an empty SKU, ready for
		// the next purchase.
		shop.unityMessageReadIAB();
		assertEquals(InappActivity.STATE_PENDING, shop.getResponseStateIAB());
		assertEquals("", shop.getSKU());
	}

	@Test
	public void unpaidPurchaseIsCancelledAndUnknownSkuRefused() throws Exception {
		// gems was never paid, so the purchase ends cancelled.
		buy("gems", "");
		assertEquals(InappActivity.STATE_COMPLETE_CANCEL, shop.getResponseStateIAB());
		shop.purchaseIAB("lives", "", "");
		// lives was not in the catalogue, so the activity refuses it and logs "Product not
		// available".
		assertTrue(ShadowLog.getLogsForTag("Unity").get(ShadowLog.getLogsForTag("Unity").size() - 1).msg.startsWith("Product not available"));
	}

	@Test
	public void defaultPurchaseSendsAnEncryptedPayload() {
		idle();
		shop.setProductsIAB("[\"gems\"]", "[]");
		// The one-argument form logs "purchase gems <url> <hex>". Field 2 is the default verify
		// URL. Field 3 decrypts to the SKU, a middle field and trailing digits, joined by '#'.
		shop.purchaseIAB("gems");
		String line = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) if (item.msg.startsWith("purchase gems")) line = item.msg;
		String[] parts = line.split(" ");
		assertEquals(InappActivity.DEFAULT_VERIFY_URL, parts[2]);
		assertTrue(new String(new EncDec().decrypt(parts[3])).matches("gems#.*#\\d+"));
		assertTrue(shadowOf(shop).getLastIntentSenderRequest() != null);
	}

	@Test
	public void permanentPurchaseIsKept() throws Exception {
		store.pay("noads");
		buy("noads", "");
		assertEquals(InappActivity.STATE_COMPLETE_OK, shop.getResponseStateIAB());
		// noads is in the kept list, so it stays owned after the purchase completes.
		assertTrue(store.owns("noads"));
	}

	@Test
	public void restoreListsOwnedSkusAcrossPagesAndConsumesTheOthers() {
		store.pay("coins");
		store.pay("noads");
		store.pay("gems");
		idle();
		shop.setProductsIAB("[]", "[\"noads\"]");
		// All three owned SKUs are reported in the order they were paid. Only coins and gems,
		// which are outside the kept list, are consumed.
		shop.restorePurchasesIAB("");
		assertEquals(InappActivity.STATE_COMPLETE_RESTORE, shop.getResponseStateIAB());
		assertEquals("[\"coins\",\"noads\",\"gems\"]", shop.getSKU());
		assertFalse(store.owns("coins") || store.owns("gems"));
		assertTrue(store.owns("noads"));
	}

	@Test
	public void verificationServerRefuses() throws Exception {
		VerifyServer server = new VerifyServer();
		store.pay("extra");
		buy("extra", server.url());
		// Polls up to 1 s for the post, then waits 200 ms more for the answer to be handled. With
		// this server's answer the state never leaves pending.
		for (int i = 0; i < 50 && server.posts.isEmpty(); i++) Thread.sleep(20);
		Thread.sleep(200);
		assertEquals(InappActivity.STATE_PENDING, shop.getResponseStateIAB());
		assertTrue(server.posts.get(0).startsWith("g=numberisland&d="));
		server.stop();
	}

	@Test
	public void undecryptableAnswerIsNoPass() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Answers with a fixed five-byte body whose length matches the header.
			exchange.sendResponseHeaders(200, 5);
			exchange.getResponseBody().write("1zz9q".getBytes());
			exchange.close();
		});
		server.start();
		shop.verify_url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// An answer that does not decrypt makes verification return false.
		assertFalse(shop.verifyInAppData("{}", "sig"));
		server.stop(0);
		// A hex string of 14 characters (7 bytes) decrypts to nothing, while one of 32 characters
		// (16 bytes) decrypts to text. encrypt, then bytesToHex, then decrypt returns the input
		// unchanged.
		assertEquals(0, new EncDec().decrypt("e4c41d77c937d0").length);
		assertTrue(new String(new EncDec().decrypt("e4c41d77c937d0d28e792e328182059b")).startsWith("hola"));
		assertEquals("any text", new String(new EncDec().decrypt(EncDec.bytesToHex(new EncDec().encrypt("any text")))));
	}
}
