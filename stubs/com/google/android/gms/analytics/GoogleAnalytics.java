package com.google.android.gms.analytics;
import android.content.Context;
public class GoogleAnalytics { public static GoogleAnalytics getInstance(Context c) { return null; } public Logger getLogger() { return null; } public Tracker newTracker(String id) { return null; } }
