package com.raldazo.tphoto.util;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;

/**
 * Between the app and the store's billing service: the product query, the purchase flow, whose
 * answer comes back through the activity's result, and dispose.
 */
public class IabHelper {

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /** Told once the store has answered a purchase. */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(boolean paid);
    }

    private int mRequestCode;
    private String mPurchasingProduct;
    // Set while a purchase waits for the store's answer.
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /** The product's price, or null when the store doesn't sell it. */
    public String queryPrice(String productId) {
        return InAppBillingService.getPrice(productId);
    }

    public boolean queryOwned(String productId) {
        return InAppBillingService.isOwned(productId);
    }

    public void launchPurchaseFlow(Activity activity, String productId, int requestCode,
                                   OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
        // A non-null listener marks a waiting purchase, so only one purchase can wait at a time.
        if (mPurchaseListener != null) {
            throw new IabAsyncInProgressException("A purchase of " + mPurchasingProduct + " waits for its answer");
        }
        // Recorded before the buy screen starts, because handleActivityResult matches the answer
        // against these.
        mRequestCode = requestCode;
        mPurchasingProduct = productId;
        mPurchaseListener = listener;
        activity.startActivityForResult(InAppBillingService.getBuyIntent(productId), requestCode);
    }

    /** Reads the store's answer to the waiting purchase; any other result is left alone. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for another request code, or arriving when no purchase waits, are ignored here
        // and left to the caller.
        if (mPurchaseListener == null || requestCode != mRequestCode) {
            return;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so the listener can start a new purchase without
        // getting IabAsyncInProgressException.
        mPurchaseListener = null;
        // Paid only if the activity returned OK, the store's code is RESULT_OK (a missing code
        // reads as -1), and the product is the one requested. Null data counts as not paid.
        boolean paid = resultCode == Activity.RESULT_OK && data != null
                && data.getIntExtra(InAppBillingService.RESPONSE_CODE, -1) == InAppBillingService.RESULT_OK
                && mPurchasingProduct.equals(data.getStringExtra(InAppBillingService.PRODUCT_ID));
        listener.onIabPurchaseFinished(paid);
    }

    /**
     * This check is all dispose does: it refuses while a purchase waits.
     */
    public void dispose() throws IabAsyncInProgressException {
        if (mPurchaseListener != null) {
            throw new IabAsyncInProgressException("Can't dispose: a purchase of " + mPurchasingProduct + " waits for its answer");
        }
    }
}
