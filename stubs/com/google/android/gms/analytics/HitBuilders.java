// Stand-in for Google Analytics' HitBuilders: each builder puts the hit's fields into a map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
	static class HitBuilder<T extends HitBuilder<T>> {
		final Map<String, String> fields = new HashMap<String, String>();

		HitBuilder(String type) {
			// Keys here are plain names such as type and category; the library's builders use
			// Measurement Protocol keys such as &t and &ec.
			fields.put("type", type);
		}

		@SuppressWarnings("unchecked")
		T set(String name, Object value) {
			fields.put(name, String.valueOf(value));
			return (T) this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(fields);
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {
		public EventBuilder() { super("event"); }
		public EventBuilder setCategory(String category) { return set("category", category); }
		public EventBuilder setAction(String action) { return set("action", action); }
		public EventBuilder setLabel(String label) { return set("label", label); }
		public EventBuilder setValue(long value) { return set("value", value); }
	}

	public static class ItemBuilder extends HitBuilder<ItemBuilder> {
		public ItemBuilder() { super("item"); }
		public ItemBuilder setTransactionId(String id) { return set("transactionId", id); }
		public ItemBuilder setName(String name) { return set("name", name); }
		public ItemBuilder setPrice(double price) { return set("price", price); }
		public ItemBuilder setQuantity(long quantity) { return set("quantity", quantity); }
		public ItemBuilder setSku(String sku) { return set("sku", sku); }
		public ItemBuilder setCurrencyCode(String currency) { return set("currency", currency); }
	}

	public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
		public AppViewBuilder() { super("screenview"); }
	}
}
