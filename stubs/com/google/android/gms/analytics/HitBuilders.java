/* Plain stand-in for the Google Analytics hit builders: each builds the parameter map of one hit ("&t" its type) from what was set on it. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
	static class HitBuilder<T extends HitBuilder<T>> {
		private final Map<String, String> mParams = new HashMap<String, String>();

		HitBuilder(String hitType) {
			mParams.put("&t", hitType);
		}

		/** A null value unsets the parameter. */
		@SuppressWarnings("unchecked")
		T set(String name, Object value) {
			if (value == null) {
				mParams.remove(name);
			} else {
				mParams.put(name, String.valueOf(value));
			}
			return (T) this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(mParams);
		}
	}

	/** Event and timing hits: a category, a label and a value (for timings the time in ms). */
	static class CategoryBuilder<T extends CategoryBuilder<T>> extends HitBuilder<T> {
		CategoryBuilder(String hitType) { super(hitType); }
		public T setCategory(String category) { return set("&category", category); }
		public T setLabel(String label) { return set("&label", label); }
		public T setValue(long value) { return set("&value", value); }
	}

	public static class EventBuilder extends CategoryBuilder<EventBuilder> {
		public EventBuilder() { super("event"); }
		public EventBuilder setAction(String action) { return set("&action", action); }
	}

	public static class TimingBuilder extends CategoryBuilder<TimingBuilder> {
		public TimingBuilder() { super("timing"); }
		public TimingBuilder setVariable(String variable) { return set("&variable", variable); }
	}

	public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
		public AppViewBuilder() { super("screenview"); }
	}

	/** Transaction and item hits: the transaction they belong to and its currency. */
	static class CommerceBuilder<T extends CommerceBuilder<T>> extends HitBuilder<T> {
		CommerceBuilder(String hitType) { super(hitType); }
		public T setTransactionId(String transactionId) { return set("&transaction", transactionId); }
		public T setCurrencyCode(String currencyCode) { return set("&currency", currencyCode); }
	}

	public static class TransactionBuilder extends CommerceBuilder<TransactionBuilder> {
		public TransactionBuilder() { super("transaction"); }
		public TransactionBuilder setAffiliation(String affiliation) { return set("&affiliation", affiliation); }
		public TransactionBuilder setRevenue(double revenue) { return set("&revenue", revenue); }
		public TransactionBuilder setTax(double tax) { return set("&tax", tax); }
		public TransactionBuilder setShipping(double shipping) { return set("&shipping", shipping); }
	}

	public static class ItemBuilder extends CommerceBuilder<ItemBuilder> {
		public ItemBuilder() { super("item"); }
		public ItemBuilder setName(String name) { return set("&name", name); }
		public ItemBuilder setSku(String sku) { return set("&sku", sku); }
		public ItemBuilder setPrice(double price) { return set("&price", price); }
		public ItemBuilder setQuantity(long quantity) { return set("&quantity", quantity); }
	}
}
