/*
 * Plain stand-in for the Google Play services client: the status code of a call, a GamesStatusCodes
 * value. It is the whole answer of calls that return nothing else.
 */
package com.google.android.gms.common.api;

public class Status implements Result {
	private final int mStatusCode;

	public Status(int statusCode) {
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	@Override
	public Status getStatus() {
		return this;
	}
}
