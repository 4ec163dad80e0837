package jp.brinobex.Advertising.Providers;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import net.nend.android.NendIconView;
import net.nend.android.NendInterstitial;

import jp.brinobex.Advertising.SplashAdManager;
import jp.brinobex.Anokure.R;

/**
 * nend ads: the start-up and splash interstitial, the full-screen ad and icon rows.
 */
public class NendHelper {

    private static final String TAG = "NendHelper";

    /**
     * The launch news' start-up ad: the interstitial, with no one waiting for its close.
     */
    public static void showStartupAd(Activity activity)
    {
        showAd(activity, null);
    }
    public static void showAd(Activity activity, SplashAdManager.SplashAdListener listener)
    {
        show(activity, R.string.Nend_Spot_Interstitial, listener);
    }
    public static void showFullScreenAd(Activity activity, SplashAdManager.SplashAdListener listener)
    {
        show(activity, R.string.Nend_Spot_FullScreen, listener);
    }

    /**
     * Loads the ad, shows it once loaded, and tells the listener (when there is one) that it closed.
     */
    private static void show(Activity activity, int spot, final SplashAdManager.SplashAdListener listener)
    {
        final NendInterstitial ad = new NendInterstitial(activity, activity.getString(spot));
        ad.load(new NendInterstitial.Listener() {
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

    /*=================================
     * アイコン広告を並べて返します。
     *===============================*/
    public static View getNendIconLayout(Activity activity, int icons, boolean title, int color, int orientation)
    {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(orientation);
        for (int i = 0; i < icons; i++) {
            NendIconView icon = new NendIconView(activity, activity.getString(R.string.Nend_Spot_Icon));
            icon.setTitleVisible(title);
            icon.setTitleColor(color);
            layout.addView(icon);
        }
        return layout;
    }
}
