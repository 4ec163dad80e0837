// Stand-in for the AppLovin SDK's interstitial ad: a standin.PlaceholderInterstitial.
package com.applovin.sdk;

import android.app.Activity;
import android.graphics.Color;

public class AppLovinInterstitial extends standin.PlaceholderInterstitial {
    public AppLovinInterstitial(Activity activity, String sdkKey) {
        super(activity, "AppLovin " + sdkKey, Color.rgb(40, 40, 40));
    }
}
