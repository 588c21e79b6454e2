// Stand-in for Google Play billing (a billing service, not rebuilt): takes no payment, so every
// purchase ends unpaid.
package com.android.vending.billing;

import android.util.Log;

public class GooglePlayBilling {
    /** Returns whether the product was paid for. */
    public static boolean purchase(String productId, long cost) {
        Log.i("GooglePlayBilling", "purchase " + productId + " for " + cost + ": unpaid");
        return false;
    }
}
