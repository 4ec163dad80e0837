// Stand-in for the AdMob SDK's interstitial ad: a standin.PlaceholderInterstitial.
package com.google.android.gms.ads;

import android.app.Activity;
import android.graphics.Color;

public class InterstitialAd extends standin.PlaceholderInterstitial {
    public InterstitialAd(Activity activity, String adUnitId) {
        super(activity, "AdMob " + adUnitId, Color.rgb(40, 90, 200));
    }
}
