// Stand-in for the AdStir SDK's clean-up call: logs it; the placeholder banners hold nothing.
package com.ad_stir;

import android.app.Activity;
import android.util.Log;

public class AdstirTerminate {
    public static void init(Activity activity) {
        Log.d("AdStir", "terminate " + activity.getLocalClassName());
    }
}
