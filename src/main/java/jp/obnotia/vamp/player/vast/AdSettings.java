package jp.obnotia.vamp.player.vast;

import java.io.Serializable;

/** Settings the ad server sends in headers; the video plays muted unless sound is enabled. */
public final class AdSettings implements Serializable {
    private boolean soundEnabled;

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }
}
