// Stand-in for Google Play's in-app billing: billing can't be had here. Every purchase answers
// unpaid; only a test's own call to answerPaid may change that.
package com.android.vending.billing;

import android.content.Context;

public class IabHelper {
    private static boolean paid;

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(boolean paid);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    public void launchPurchaseFlow(String sku, OnIabPurchaseFinishedListener listener) {
        listener.onIabPurchaseFinished(paid);
    }
}
