package com.hg.android.cocos2dx.hgutil;
import com.google.android.gms.common.api.GoogleApiClient;
public abstract class SocialGamingBackendGooglePlay implements SocialGamingBackend { public GoogleApiClient getApiClient() { return null; } public String getModuleIdentifier() { return null; } public void assertUIThread() {} }
