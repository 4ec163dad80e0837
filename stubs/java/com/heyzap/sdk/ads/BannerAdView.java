// Stand-in for the Heyzap SDK's banner view: load() fills a plain placeholder and reports success,
// on the main looper, to the listener set by then.
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class BannerAdView extends TextView {
    private final HeyzapAds.BannerOptions options = new HeyzapAds.BannerOptions();
    private HeyzapAds.BannerListener listener;

    public BannerAdView(Activity activity) {
        super(activity);
        setMinimumWidth(320);
        setMinimumHeight(50);
    }

    public HeyzapAds.BannerOptions getBannerOptions() {
        return options;
    }

    public void setBannerListener(HeyzapAds.BannerListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                setText("Heyzap banner");
                setTextColor(Color.WHITE);
                setBackgroundColor(Color.rgb(120, 0, 200));
                if (listener != null) listener.onAdLoaded(BannerAdView.this);
            }
        });
    }
}
