/*
 * Wraps the i-mobile SDK. Both on-demand methods pass a different spot string resource to one
 * shared loader, which creates an interstitial, shows it once it loads and reports its close to an
 * optional SplashAdManager listener. getAdIconView separately builds a row of icon views.
 */
package jp.brinobex.Advertising.Providers;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import jp.brinobex.Advertising.SplashAdManager;
import jp.brinobex.Anokure.R;
import jp.co.imobile.sdkads.android.ImobileIconView;
import jp.co.imobile.sdkads.android.ImobileInterstitial;

/**
 * i-mobile ads: the splash and full-screen ads, loaded on demand, and icon rows.
 */
public class IMobileHelper {

    private static final String TAG = "IMobileHelper";

    public static void showSplashOnDemand(Activity activity, SplashAdManager.SplashAdListener listener)
    {
        show(activity, R.string.IMobile_Spot_Splash, listener);
    }
    public static void showFullScreenOnDemand(Activity activity, SplashAdManager.SplashAdListener listener)
    {
        show(activity, R.string.IMobile_Spot_FullScreen, listener);
    }

    /**
     * Loads the ad, shows it once loaded, and tells the listener (when there is one) that it closed.
     */
    private static void show(Activity activity, int spot, final SplashAdManager.SplashAdListener listener)
    {
        // The ad is final so the load listener can show it later; the listener is its only use.
        final ImobileInterstitial ad = new ImobileInterstitial(activity, activity.getString(spot));
        ad.load(new ImobileInterstitial.Listener() {
            @Override
            public void onLoaded() {
                ad.show();
            }

            @Override
            public void onClosed() {
                Log.v(TAG, "onClosed");
                // A null listener is allowed; the close is still logged.
                if (listener != null) listener.onClose();
            }
        });
    }

    /*=================================
     * アイコン広告を並べて返します。
     *===============================*/
    public static View getAdIconView(Activity activity, int icons, int iconSize, boolean title, String colorHex, int orientation)
    {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(orientation);
        // Makes one icon view per count, all on the same icon spot, so icons of 0 returns an empty
        // layout.
        for (int i = 0; i < icons; i++) {
            ImobileIconView icon = new ImobileIconView(activity, activity.getString(R.string.IMobile_Spot_Icon), iconSize);
            icon.setTitleVisible(title);
            icon.setTitleColor(colorHex);
            layout.addView(icon);
        }
        return layout;
    }
}
