/*
 * Plain stand-in for Google Play Games: a gift or wish one player sent another through the
 * in-memory Games server.
 */
package com.google.android.gms.games;

public class GameRequest {
	public static final int TYPE_GIFT = 1;
	public static final int TYPE_WISH = 2;
	public static final int STATUS_PENDING = 0;
	public static final int STATUS_ACCEPTED = 1;

	private final String mRequestId;
	private final Player mSender;
	private final Player mRecipient;
	private final int mType;
	private final byte[] mData;
	int mStatus = STATUS_PENDING;

	GameRequest(String requestId, Player sender, Player recipient, int type, byte[] data) {
		mRequestId = requestId;
		mSender = sender;
		mRecipient = recipient;
		mType = type;
		mData = data;
	}

	public String getRequestId() {
		return mRequestId;
	}

	public Player getSender() {
		return mSender;
	}

	public Player getRecipient() {
		return mRecipient;
	}

	public int getType() {
		return mType;
	}

	public byte[] getData() {
		return mData;
	}

	public int getStatus() {
		return mStatus;
	}
}
