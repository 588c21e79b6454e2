// Stand-in for the Metaps offer wall (an ad service, not rebuilt): a plain dialog that says what was
// asked.
package offerwall;

import android.app.Activity;
import android.app.AlertDialog;

public class MetapsOfferWall {
    public static void show(Activity activity, String uid) {
        new AlertDialog.Builder(activity).setTitle("Offers").setMessage("Metaps offer wall for user " + uid).show();
    }
}
