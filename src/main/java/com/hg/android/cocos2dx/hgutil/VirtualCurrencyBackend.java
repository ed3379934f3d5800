package com.hg.android.cocos2dx.hgutil;
import java.util.HashMap;
public interface VirtualCurrencyBackend { void init(String id, HashMap<String, String> d); void dispose(); void requestCurrencyUpdate(); void requestOffers(); String getCredentials(); }
