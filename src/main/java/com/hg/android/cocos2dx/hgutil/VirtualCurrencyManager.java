package com.hg.android.cocos2dx.hgutil;
public class VirtualCurrencyManager { public static void fireOnCurrencyUpdate(String id, int amount) {} public static void fireOnOfferwallClosed(String id) {} }
