/*
 * Plain stand-in for the SponsorPay SDK's start: issues, in memory, a credentials token for an
 * application id, user id and security token, and remembers which tokens were started and which
 * one was started last.
 */
package com.sponsorpay;

import android.app.Activity;

import com.sponsorpay.utils.SponsorPayLogger;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.UUID;

public class SponsorPay {

	private static final HashSet<String> sStartedTokens = new HashSet<String>();
	private static String sCurrentToken = null;

	/**
	 * The same ids give the same token; null (start failed) when an id or the token is empty.
	 */
	public static synchronized String start(String appId, String userId, String securityToken, Activity activity) {
		if (isEmpty(appId) || isEmpty(userId) || isEmpty(securityToken)) {
			SponsorPayLogger.log("SponsorPay", "start failed: application id, user id and security token are required");
			return null;
		}
		String key = appId + '\n' + userId + '\n' + securityToken;
		sCurrentToken = UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString();
		sStartedTokens.add(sCurrentToken);
		SponsorPayLogger.log("SponsorPay", "started " + appId + " for " + userId + " in " + activity);
		return sCurrentToken;
	}

	/** The token of the last successful start, or null before any. */
	public static synchronized String getCurrentCredentials() {
		return sCurrentToken;
	}

	public static synchronized boolean isStarted(String credentialsToken) {
		return sStartedTokens.contains(credentialsToken);
	}

	private static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
