package com.google.android.gms.analytics;
import java.util.HashMap;
import java.util.Map;
public class HitBuilders {
	public static class B<T extends B<T>> { public Map<String, String> build() { return new HashMap<String, String>(); } @SuppressWarnings("unchecked") T self() { return (T) this; }
		public T setCategory(String s) { return self(); } public T setAction(String s) { return self(); } public T setLabel(String s) { return self(); } public T setValue(long v) { return self(); } public T setVariable(String s) { return self(); }
		public T setTransactionId(String s) { return self(); } public T setAffiliation(String s) { return self(); } public T setRevenue(double d) { return self(); } public T setTax(double d) { return self(); } public T setShipping(double d) { return self(); } public T setCurrencyCode(String s) { return self(); }
		public T setName(String s) { return self(); } public T setSku(String s) { return self(); } public T setPrice(double d) { return self(); } public T setQuantity(long q) { return self(); } }
	public static class EventBuilder extends B<EventBuilder> {}
	public static class TimingBuilder extends B<TimingBuilder> {}
	public static class AppViewBuilder extends B<AppViewBuilder> {}
	public static class TransactionBuilder extends B<TransactionBuilder> {}
	public static class ItemBuilder extends B<ItemBuilder> {}
}
