package jp.obnotia.vamp.player;

/**
 * onShow fires when the ad is ready, not when it is displayed. completed carries the skip flag
 * passed to AdPlayer.onAdFinished.
 */
public interface PlayerListener {
    void onComplete(boolean completed);

    void onDismiss();

    void onError(AdError adError);

    void onPause();

    void onShow();
}
