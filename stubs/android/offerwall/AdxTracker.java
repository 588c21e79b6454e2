// Stand-in for the install-tracking service (an ad service, not rebuilt): records each report.
package offerwall;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AdxTracker {
    public static final List<String> reports = new ArrayList<String>();

    public static void report(boolean isUpgrade, int version) {
        String report = (isUpgrade ? "upgrade" : "install") + " version " + version;
        reports.add(report);
        System.out.println("[AdxTracker] " + report);
        Log.i("AdxTracker", report);
    }
}
