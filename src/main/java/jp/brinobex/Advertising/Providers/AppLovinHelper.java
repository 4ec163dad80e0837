package jp.brinobex.Advertising.Providers;

import android.app.Activity;
import android.util.Log;

import com.applovin.sdk.AppLovinInterstitial;

import jp.brinobex.Advertising.SplashAdManager;
import jp.brinobex.Anokure.R;

/**
 * The AppLovin interstitial.
 */
public class AppLovinHelper {

    private static final String TAG = "AppLovinHelper";

    /**
     * Loads the ad, shows it once loaded, and tells the listener (when there is one) that it closed.
     */
    public static void showAd(Activity activity, final SplashAdManager.SplashAdListener listener)
    {
        final AppLovinInterstitial ad = new AppLovinInterstitial(activity, activity.getString(R.string.AppLovin_SdkKey));
        ad.load(new AppLovinInterstitial.Listener() {
            @Override
            public void onLoaded() {
                ad.show();
            }

            @Override
            public void onClosed() {
                Log.v(TAG, "onClosed");
                if (listener != null) listener.onClose();
            }
        });
    }
}
