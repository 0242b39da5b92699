/*
 * Stand-in for Google Play's in-app billing helper, which can't be had here: it reaches no billing
 * service. Setup succeeds, so the donate button shows, and every purchase answers unpaid; only a
 * test's own call of setPaidForTest makes it answer paid.
 */
package com.milaren.getshitdone.util;

import android.app.Activity;
import android.content.Context;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	
	private boolean paid = false;
	
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}
	
	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}
	
	public IabHelper(Context context, String base64PublicKey) {
	}
	
	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}
	
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// Answers at once, showing no purchase screen; the real helper answers later via
		// handleActivityResult.
		if (paid)
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Paid " + sku), new Purchase());
		else
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Unpaid " + sku), null);
	}
	
	public void flagEndAsync() {
	}
	
	public void dispose() {
	}
	
	/** For tests alone: makes the next purchases answer paid. */
	public void setPaidForTest(boolean paid) {
		this.paid = paid;
	}
}
