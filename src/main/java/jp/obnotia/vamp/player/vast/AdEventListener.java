package jp.obnotia.vamp.player.vast;

import jp.obnotia.vamp.player.AdError;

/**
 * The events of one ad, passed from the player view to the activity, from the activity (through
 * ActionSender) to VastAdLoader, and from VastAdLoader to AdPlayer.
 */
public interface AdEventListener {
    void onPlayerReady();

    void onPlaybackStarted();

    void onClickAction(String name);

    void onAdError(AdError error);

    void onAdFinished(boolean completed);

    void onCancelRequested();
}
