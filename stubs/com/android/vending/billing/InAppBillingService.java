package com.android.vending.billing;

import android.content.Intent;

/**
 * Stand-in for the store's in-app billing service (billing services are not rebuilt). It holds the
 * one product and its price as the store's data, owns nothing, and its purchase screen answers
 * every purchase as not paid; only a test's own call to payNextPurchase() makes the next one paid.
 */
public final class InAppBillingService {

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String PRODUCT_ID = "productId";
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;

    private static final String PRODUCT = "remove_watermark";
    private static final String PRICE = "$1.99";
    private static boolean payNext;

    /** The product's price, or null for a product that the store doesn't sell. */
    public static String getPrice(String productId) {
        return PRODUCT.equals(productId) ? PRICE : null;
    }

    public static boolean isOwned(String productId) {
        return false;
    }

    /** The request that the store's purchase screen answers through the caller's activity result. */
    public static Intent getBuyIntent(String productId) {
        return new Intent("com.android.vending.billing.PURCHASE").putExtra(PRODUCT_ID, productId);
    }

    /** The purchase screen's answer to a request from getBuyIntent. */
    public static Intent answer(Intent request) {
        int code = payNext ? RESULT_OK : RESULT_USER_CANCELED;
        payNext = false;
        return new Intent().putExtra(RESPONSE_CODE, code).putExtra(PRODUCT_ID, request.getStringExtra(PRODUCT_ID));
    }

    /** A test's own call: the store's next purchase is paid. */
    public static void payNextPurchase() {
        payNext = true;
    }
}
