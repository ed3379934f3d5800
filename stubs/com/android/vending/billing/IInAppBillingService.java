// Plain stand-in for the interface of the device's in-app billing service (billing API 3): the
// calls the billing backend makes, and an AIDL-style Stub. Only a binder in this process is
// served: asInterface hands back a Stub's own interface, nothing is parceled between processes.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
		throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
		String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
		throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken)
		throws RemoteException;

	/** A service's side of the interface; its binder is what the bind call hands to the client. */
	public static abstract class Stub extends Binder implements IInAppBillingService {

		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The interface behind a binder from onServiceConnected, or <code>null</code> when the
		 * binder is no billing service in this process.
		 */
		public static IInAppBillingService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			return (local instanceof IInAppBillingService) ? (IInAppBillingService) local : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
