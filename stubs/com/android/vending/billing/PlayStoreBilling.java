// Stand-in for the Play Store's billing service (a billing service, not served): a catalogue of SKUs with prices that answers unpaid.
// Nothing is owned and the buy screen cancels, unless a test's own call to pay(sku) says the player paid.
package com.android.vending.billing;

import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayStoreBilling extends IInAppBillingService.Stub {
	public static final int PAGE_SIZE = 2;
	private final Context context;
	private final Map<String, String> catalogue = new LinkedHashMap<String, String>();
	private final Map<String, String> owned = new LinkedHashMap<String, String>();
	private final ArrayList<String> delivered = new ArrayList<String>();
	private String buying;
	private int tokens;

	public PlayStoreBilling(Context context, String... skusAndPrices) {
		this.context = context;
		for (int i = 0; i + 1 < skusAndPrices.length; i += 2) catalogue.put(skusAndPrices[i], skusAndPrices[i + 1]);
	}

	public void pay(String sku) {
		owned.put(sku, sku + ".token" + (++tokens));
	}

	private String purchaseData(String sku) {
		try {
			// Purchase data here holds only productId and purchaseToken; the Play Store's also
			// carries the order, package, time, state and the developer payload.
			return new JSONObject().put("productId", sku).put("purchaseToken", owned.get(sku)).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (!catalogue.containsKey(sku)) continue;
			try {
				details.add(new JSONObject().put("productId", sku).put("type", type).put("price", catalogue.get(sku)).toString());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle result = new Bundle();
		if (!catalogue.containsKey(sku)) {
			result.putInt("RESPONSE_CODE", 4);
		} else if (delivered.contains(sku)) {
			result.putInt("RESPONSE_CODE", 7);
		} else {
			buying = sku;
			Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku).putExtra("payload", developerPayload);
			result.putInt("RESPONSE_CODE", 0);
			result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, 0));
		}
		return result;
	}

	// What the buy screen of the last getBuyIntent gives back: the purchase when it is paid, else a cancel.
	public Instrumentation.ActivityResult buyScreenResult() {
		Intent data = new Intent();
		if (buying == null || !owned.containsKey(buying)) {
			data.putExtra("RESPONSE_CODE", 1);
			return new Instrumentation.ActivityResult(android.app.Activity.RESULT_CANCELED, data);
		}
		delivered.add(buying);
		// The signature is empty here; the Play Store signs the purchase data.
		data.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchaseData(buying)).putExtra("INAPP_DATA_SIGNATURE", "");
		return new Instrumentation.ActivityResult(android.app.Activity.RESULT_OK, data);
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		// Every owned SKU is listed whatever the type; the Play Store lists in-app items and
		// subscriptions separately.
		ArrayList<String> skus = new ArrayList<String>(owned.keySet());
		int from = continuationToken == null ? 0 : Math.max(0, skus.indexOf(continuationToken));
		int to = Math.min(skus.size(), from + PAGE_SIZE);
		ArrayList<String> data = new ArrayList<String>();
		for (String sku : skus.subList(from, to)) data.add(purchaseData(sku));
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(skus.subList(from, to)));
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		// The continuation token here is the next SKU to list; the Play Store's token is opaque.
		result.putString("INAPP_CONTINUATION_TOKEN", to < skus.size() ? skus.get(to) : null);
		return result;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, String> e : owned.entrySet()) {
			if (e.getValue().equals(purchaseToken)) {
				owned.remove(e.getKey());
				delivered.remove(e.getKey());
				return 0;
			}
		}
		return 8;
	}

	public boolean owns(String sku) {
		return owned.containsKey(sku);
	}
}
