package ad.display;

import android.util.Log;

/** The ad code's error logger, as StringHelpers.logException calls it. */
public final class AdLog {
    public static void error(String message) {
        Log.e("ad", message);
    }
}
