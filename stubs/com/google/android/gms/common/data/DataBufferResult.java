/*
 * Plain stand-in for Google Play services: an answer of the in-memory Games server, its status
 * with the buffer of entries that came with it (empty unless the status is STATUS_OK).
 */
package com.google.android.gms.common.data;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class DataBufferResult<B extends DataBuffer<?>> implements Result {
	private final Status mStatus;
	protected final B mBuffer;

	public DataBufferResult(int statusCode, B buffer) {
		mStatus = new Status(statusCode);
		mBuffer = buffer;
	}

	@Override
	public Status getStatus() {
		return mStatus;
	}
}
