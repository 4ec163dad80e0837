// Stand-in for the nend SDK's interstitial ad: a standin.PlaceholderInterstitial.
package net.nend.android;

import android.app.Activity;
import android.graphics.Color;

public class NendInterstitial extends standin.PlaceholderInterstitial {
    public NendInterstitial(Activity activity, String spotId) {
        super(activity, "nend " + spotId, Color.rgb(0, 120, 60));
    }
}
