package com.hg.android.cocos2dx.hgutil.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data was signed by Google Play with the private key that belongs to the
 * app's developer key (the app's licence key from the Play Console).
 */
public class Security {

	/** The logging tag */
	private static final String LOG_TAG = "BillingSecurity";
	
	/** The developer key is an RSA public key */
	private static final String KEY_FACTORY_ALGORITHM = "RSA";
	
	/** Purchase data is signed with SHA1 over RSA */
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

	/**
	 * Verifies the signature of purchase data.
	 * @param base64PublicKey The developer key: a Base64 encoded X.509 RSA public key.
	 * @param signedData The purchase data (JSON) exactly as the billing service sent it.
	 * @param signature The Base64 encoded signature of the purchase data.
	 * @return <code>true</code> only if the signature verifies the data under the key, 
	 * <code>false</code> if it does not or if anything is empty or malformed.
	 */
	public static boolean verifyPurchase(String base64PublicKey, String signedData, 
		String signature) {
		
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) 
			|| TextUtils.isEmpty(signature)) {
			Log.e(LOG_TAG, "Purchase verification failed: missing key, data or signature");
			return false;
		}
		
		try {
			// Base64.decode throws IllegalArgumentException on bad Base64.
			PublicKey key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(
				new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			
			Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
			verifier.initVerify(key);
			verifier.update(signedData.getBytes("UTF-8"));
			
			if (verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
				return true;
			}
			Log.e(LOG_TAG, "Purchase verification failed: signature does not match");
		}
		catch (IllegalArgumentException | GeneralSecurityException 
			| UnsupportedEncodingException ex) {
			Log.e(LOG_TAG, "Purchase verification failed: malformed key or signature", ex);
		}
		
		return false;
	}
}
