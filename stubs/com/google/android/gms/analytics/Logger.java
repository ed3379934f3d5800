package com.google.android.gms.analytics;
public class Logger { public void setLogLevel(int l) {} }
