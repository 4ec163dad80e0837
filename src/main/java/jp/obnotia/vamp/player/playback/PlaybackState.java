package jp.obnotia.vamp.player.playback;

/** Where the player view is with the ad's video. */
public enum PlaybackState {
    IDLE,
    COMPLETE
}
