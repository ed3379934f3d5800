/*
 * Holds the data of one request and replays it to native through SocialGamingManager; the
 * manager's list callbacks call createNativeRequest on each request before sending its identifier,
 * so native holds the request before it sees the id.
 */
package com.hg.android.cocos2dx.hgutil;

/**
 * This class handles all SocialGamingRequests that native has to process.
 * This includes the following types of requests:
 *  - WISHes
 *  - GIFTs
 */
public class SocialGamingRequest {
	/**
	 * Ordinals cross to native in both directions, so reordering values changes what each number
	 * means.
	 */
	public enum RequestType {
		UNKNOWN,
		GIFT,
		WISH
	}
	
	private String mModuleIdentifier;
	private String mRequestIdentifier;
	private String mSender;
	private String mReceiver;
	private RequestType mRequestType;
	private byte[] mRequestData;
	private boolean mIsConsumed;
	
	public SocialGamingRequest(String moduleIdentifier, String requestIdentifier, String sender, String receiver, RequestType requestType, byte[] requestData, boolean isConsumed) {
		mModuleIdentifier = moduleIdentifier;
		mRequestIdentifier = requestIdentifier;
		mSender = sender;
		mReceiver = receiver;
		mRequestType = requestType;
		mRequestData = requestData;
		mIsConsumed = isConsumed;
	}
	
	/**
	 * isConsumed reaches native as 1 or 0.
	 */
	public void createNativeRequest() {
		SocialGamingManager.fireOnCreateNativeRequest(mModuleIdentifier, mRequestIdentifier, mSender, mReceiver, mRequestType, mRequestData, mIsConsumed);
	}
	
	public String getRequestIdentifier() {
		return mRequestIdentifier;
	}
}
