/*
 * Plain stand-in for the Google Play services image manager: answers the bytes the in-memory Games
 * server keeps for an image URL (null when it has none or is unreachable), on the main looper.
 * Nothing reaches a network.
 */
package com.google.android.gms.common.images;

import android.net.Uri;

import com.google.android.gms.games.GamesServer;

public class ImageManager {
	public interface OnImageLoadedListener {
		void onImageLoaded(Uri uri, byte[] imageData);
	}

	public static void loadImage(final OnImageLoadedListener listener, final Uri uri) {
		final byte[] imageData = GamesServer.getImage(uri.toString());
		GamesServer.post(() -> listener.onImageLoaded(uri, imageData));
	}
}
