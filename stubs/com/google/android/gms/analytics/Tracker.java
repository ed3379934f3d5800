package com.google.android.gms.analytics;
import java.util.Map;
public class Tracker { public void send(Map<String, String> m) {} public void setScreenName(String s) {} }
