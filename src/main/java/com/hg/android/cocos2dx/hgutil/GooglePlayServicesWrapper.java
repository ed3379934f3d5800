package com.hg.android.cocos2dx.hgutil;
public class GooglePlayServicesWrapper { public static GooglePlayServicesWrapper getInstance() { return null; } public int getUnusedResultCode() { return 0; } }
