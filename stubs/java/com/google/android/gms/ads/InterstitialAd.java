// Stand-in for the AdMob SDK's interstitial ad: load() reports success on the main looper; show()
// is a plain Dialog whose dismissal is the ad's close (with the activity finishing or gone, it
// closes at once).
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class InterstitialAd {
    public interface Listener {
        void onLoaded();
        void onClosed();
    }

    private final Activity activity;
    private final String adUnitId;
    private Listener listener;

    public InterstitialAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void load(final Listener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onLoaded();
            }
        });
    }

    public void show() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            listener.onClosed();
            return;
        }
        TextView label = new TextView(activity);
        label.setText("AdMob " + adUnitId);
        label.setBackgroundColor(Color.rgb(60, 120, 240));
        label.setMinimumWidth(300);
        label.setMinimumHeight(250);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(label);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                listener.onClosed();
            }
        });
        dialog.show();
    }
}
