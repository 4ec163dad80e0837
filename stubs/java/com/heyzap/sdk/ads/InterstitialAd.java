// Stand-in for the Heyzap SDK's interstitials: fetch() makes a tag available on the main looper;
// display() shows a plain Dialog whose dismissal is the ad's close.
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

public class InterstitialAd {
    private static final Set<String> available = new HashSet<String>();
    private static HeyzapAds.OnStatusListener listener;

    public static void setOnStatusListener(HeyzapAds.OnStatusListener statusListener) {
        listener = statusListener;
    }

    public static void fetch(final String tag) {
        // This stub's fetch never fails and makes no request: the tag is available on the next
        // main-looper turn. The Heyzap SDK fetches an ad over the network and can report
        // onFailedToFetch.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                available.add(tag);
                if (listener != null) listener.onAvailable(tag);
            }
        });
    }

    public static boolean isAvailable(String tag) {
        return available.contains(tag);
    }

    public static void display(Activity activity, final String tag) {
        if (!available.remove(tag)) {
            if (listener != null) listener.onFailedToShow(tag);
            return;
        }
        TextView label = new TextView(activity);
        label.setText("Heyzap interstitial " + tag);
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(Color.rgb(120, 0, 200));
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(label);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                if (listener != null) listener.onHide(tag);
            }
        });
        dialog.show();
        if (listener != null) listener.onShow(tag);
    }
}
