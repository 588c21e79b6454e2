// Stand-in for MyCard billing (a billing service, not rebuilt): takes no payment, so every purchase
// ends unpaid.
package tw.com.mycard;

import android.util.Log;

public class MyCardBilling {
    /** Returns whether the order was paid for. */
    public static boolean purchase(long iggid, String serviceCode, String sn, int cost) {
        Log.i("MyCardBilling", "purchase " + serviceCode + " " + sn + " for " + cost + " by " + iggid + ": unpaid");
        return false;
    }
}
