package jp.brinobex.Advertising.Providers;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.InterstitialAd;

import jp.brinobex.Advertising.SplashAdManager;
import jp.brinobex.Anokure.R;

/**
 * The AdMob interstitial, the splash for devices outside Japan.
 */
public class AdmobHelper {

    private static final String TAG = "AdmobHelper";

    /**
     * Loads the ad, shows it once loaded, and tells the listener (when there is one) that it closed.
     */
    public static void showAd(Activity activity, final SplashAdManager.SplashAdListener listener)
    {
        final InterstitialAd ad = new InterstitialAd(activity, activity.getString(R.string.Admob_Interstitial_UnitID));
        ad.load(new InterstitialAd.Listener() {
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
