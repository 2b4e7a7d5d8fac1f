/*
 * Wraps an IabHelper for the single remove_watermark product and records outcomes in the default
 * shared preferences. onCreate must run first, because it creates mHelper, which
 * purchaseRemoveAds, onActivityResult and onDestroy all dereference. onCreate stores the queried
 * price and applies the removal at once if the product is already owned. The purchase listener
 * applies it only when the store reports it paid.
 */
package com.raldazo.tphoto;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.raldazo.tphoto.util.IabHelper;

/**
 * The remove-watermark purchase: saves the store's "price", and once the product is paid or owned
 * saves "isAdsDisabled" and sends the "Remove_Watermark" broadcast.
 */
public class MyBilling {

    private static final String SKU_REMOVE_WATERMARK = "remove_watermark";
    /**
     * handleActivityResult matches this request code, so the host activity must forward its
     * results through onActivityResult.
     */
    private static final int RC_REQUEST = 10001;

    private final Activity activity;
    private final SharedPreferences preferences;
    private IabHelper mHelper;

    public MyBilling(Activity activity) {
        this.activity = activity;
        preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
    }

    public void onCreate() {
        mHelper = new IabHelper();
        String price = mHelper.queryPrice(SKU_REMOVE_WATERMARK);
        // A null price means the store does not sell the product; in that case any previously
        // stored "price" is kept.
        if (price != null) {
            preferences.edit().putString("price", price).commit();
        }
        if (mHelper.queryOwned(SKU_REMOVE_WATERMARK)) {
            removeWatermark();
        }
    }

    public void purchaseRemoveAds() {
        try {
            mHelper.launchPurchaseFlow(activity, SKU_REMOVE_WATERMARK, RC_REQUEST,
                    new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(boolean paid) {
                            if (paid) {
                                removeWatermark();
                            }
                        }
                    });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * IabHelper.dispose throws while a purchase waits, and the exception propagates to the caller.
     */
    public void onDestroy() throws IabHelper.IabAsyncInProgressException {
        mHelper.dispose();
    }

    private void removeWatermark() {
        // commit writes synchronously, so the flag is stored before any receiver of the broadcast
        // reads it.
        preferences.edit().putBoolean("isAdsDisabled", true).commit();
        activity.sendBroadcast(new Intent("Remove_Watermark"));
    }
}
