// Stand-in for the i-mobile SDK's interstitial ad: a standin.PlaceholderInterstitial.
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.graphics.Color;

public class ImobileInterstitial extends standin.PlaceholderInterstitial {
    public ImobileInterstitial(Activity activity, String spotId) {
        super(activity, "i-mobile " + spotId, Color.rgb(220, 40, 40));
    }
}
