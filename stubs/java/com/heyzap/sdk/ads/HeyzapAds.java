// Stand-in for the Heyzap SDK's entry point and its nested option, listener and error types.
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.util.Log;

public class HeyzapAds {
    public enum CreativeSize { BANNER_HEIGHT_50, SMART_BANNER }

    /** The banner sizes of the networks Heyzap mediates; the placeholder banner has one size. */
    public static class BannerOptions {
        public void setFacebookBannerSize(CreativeSize size) {
        }

        public void setAdmobBannerSize(CreativeSize size) {
        }
    }

    public static class BannerError {
        private final String message;

        BannerError(String message) {
            this.message = message;
        }

        public String getErrorMessage() {
            return message;
        }
    }

    public interface BannerListener {
        void onAdLoaded(BannerAdView ad);
        void onAdError(BannerAdView ad, BannerError error);
        void onAdClicked(BannerAdView ad);
    }

    public interface OnStatusListener {
        void onAvailable(String tag);
        void onFailedToFetch(String tag);
        void onShow(String tag);
        void onFailedToShow(String tag);
        void onHide(String tag);
        void onClick(String tag);
        void onAudioStarted();
        void onAudioFinished();
    }

    public static void start(String publisherId, Activity activity, int flags) {
        Log.d("HeyzapAds", "start " + publisherId + " flags " + flags);
    }
}
