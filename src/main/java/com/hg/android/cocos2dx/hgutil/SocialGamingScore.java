package com.hg.android.cocos2dx.hgutil;
public class SocialGamingScore { public String playerIdentifier; public long score; public enum Context { A } public enum Timescope { A } }
