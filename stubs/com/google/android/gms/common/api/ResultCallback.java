/*
 * Plain stand-in for the Google Play services client: receives a PendingResult's answer on the
 * main looper.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
	void onResult(R result);
}
