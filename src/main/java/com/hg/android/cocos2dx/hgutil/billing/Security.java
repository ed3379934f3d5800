package com.hg.android.cocos2dx.hgutil.billing;
public class Security { public static boolean verifyPurchase(String key, String data, String sig) { return false; } }
