// Stand-in for a billing client (Google Play Billing is not served by Maven Central). It does no
// network work and takes no payment: a purchase answers "not purchased" unless a test's own call to
// setPurchasedForTest has marked the product.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Billing client. */
public final class BillingClient {
    private static final Map<String, Boolean> PURCHASED = new ConcurrentHashMap<>();

    private BillingClient() {
    }

    public static BillingClient newInstance(Context context) {
        return new BillingClient();
    }

    /** False unless a test has set it. */
    public boolean isPurchased(String productId) {
        return Boolean.TRUE.equals(PURCHASED.get(productId));
    }

    /** Answers listener.onPurchaseResult(productId, isPurchased(productId)) on the main looper. */
    public void launchPurchase(Activity activity, String productId, PurchaseListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchaseResult(productId, isPurchased(productId)));
    }

    /** For tests only: nothing in the app calls this; only a test's own call marks a product bought. */
    public static void setPurchasedForTest(String productId, boolean purchased) {
        PURCHASED.put(productId, purchased);
    }

    /** Result of a purchase flow. */
    public interface PurchaseListener {
        void onPurchaseResult(String productId, boolean purchased);
    }
}
