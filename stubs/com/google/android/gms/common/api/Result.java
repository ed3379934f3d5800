/*
 * Plain stand-in for the Google Play services client: what every answer of the in-memory Games
 * server carries, its status.
 */
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
