package com.hg.android.cocos2dx.hgutil.billing;
import org.json.JSONException;
public class Purchase { public Purchase(String json, String sig) throws JSONException {} public String getSku() { return null; } public String getToken() { return null; } public String getOrderId() { return null; } }
