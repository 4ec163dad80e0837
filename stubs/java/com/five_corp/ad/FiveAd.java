// Stand-in for the Five SDK's entry point: initialize() makes the singleton that ad views need
// before they can load.
package com.five_corp.ad;

import android.content.Context;
import android.util.Log;

public class FiveAd {
    private static FiveAd singleton = null;

    final FiveAdConfig config;
    boolean loadingEnabled = false;

    private FiveAd(FiveAdConfig config) {
        this.config = config;
    }

    public static void initialize(Context context, FiveAdConfig config) {
        Log.d("FiveAd", "initialize " + config.appId + " " + config.formats);
        singleton = new FiveAd(config);
    }

    public static FiveAd getSingleton() {
        return singleton;
    }

    public void enableLoading(boolean enabled) {
        loadingEnabled = enabled;
    }
}
