package jp.obnotia.vamp.player.vast;

import java.io.Serializable;

/** Whether an activity has taken this ad up for playing. */
public final class AdSession implements Serializable {
    private boolean active;

    public void setActive(boolean active) {
        this.active = active;
    }
}
