/*
 * Plain stand-in for Google Play Games: the requests (gifts and wishes) API, answered by the
 * in-memory Games server. The inbox screen answers the ids of the requests picked there.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBuffer;
import com.google.android.gms.common.data.DataBufferResult;

import java.util.ArrayList;

public class Requests {
	/** Pending requests sent to the signed-in player. */
	public static final int REQUEST_DIRECTION_INBOUND = 0;
	/** Requests the signed-in player sent. */
	public static final int REQUEST_DIRECTION_OUTBOUND = 1;
	public static final String EXTRA_REQUEST_IDS = "request_ids";

	/** Told of requests that reach or leave the signed-in player's inbox from elsewhere. */
	public interface OnRequestReceivedListener {
		void onRequestReceived(GameRequest request);

		void onRequestRemoved(String requestId);
	}

	public static class LoadRequestsResult extends DataBufferResult<DataBuffer<GameRequest>> {
		LoadRequestsResult(int statusCode, ArrayList<GameRequest> requests) {
			super(statusCode, new DataBuffer<GameRequest>(requests));
		}

		public DataBuffer<GameRequest> getRequests() {
			return mBuffer;
		}
	}

	/** Sends one request of the type (TYPE_GIFT or TYPE_WISH) to each recipient. */
	public PendingResult<Status> sendRequest(GoogleApiClient client, String[] recipientIds, int type, byte[] data) {
		return new PendingResult<Status>(GamesServer.sendRequest(client, recipientIds, type, data));
	}

	public PendingResult<LoadRequestsResult> loadRequests(GoogleApiClient client, int direction) {
		return new PendingResult<LoadRequestsResult>(GamesServer.loadRequests(client, direction));
	}

	public PendingResult<Status> acceptRequest(GoogleApiClient client, String requestId) {
		return new PendingResult<Status>(GamesServer.updateRequest(client, requestId, true));
	}

	public PendingResult<Status> dismissRequest(GoogleApiClient client, String requestId) {
		return new PendingResult<Status>(GamesServer.updateRequest(client, requestId, false));
	}

	public void registerRequestListener(GoogleApiClient client, OnRequestReceivedListener listener) {
		GamesServer.setRequestListener(client, listener);
	}

	public Intent getInboxIntent(GoogleApiClient client) {
		return GamesServer.getScreenIntent(client, "SHOW_REQUEST_INBOX");
	}

	/** The requests picked in the inbox screen, from the data it answered with. */
	public DataBuffer<GameRequest> getGameRequestsFromInboxResponse(Intent data) {
		return new DataBuffer<GameRequest>(GamesServer.getRequests(data.getStringArrayExtra(EXTRA_REQUEST_IDS)));
	}
}
