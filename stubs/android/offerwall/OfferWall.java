// Stand-in for the offer-wall service (an ad service, not rebuilt): a plain dialog that says what
// was asked.
package offerwall;

import android.app.Activity;
import android.app.AlertDialog;

public class OfferWall {
    public static void show(Activity activity) {
        new AlertDialog.Builder(activity).setTitle("Offers").setMessage("Offer wall").show();
    }
}
