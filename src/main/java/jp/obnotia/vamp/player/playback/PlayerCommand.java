package jp.obnotia.vamp.player.playback;

/** A command sent to the ad, with the VAST tracking event it fires. */
public enum PlayerCommand {
    RESUME("resume");

    private final String event;

    PlayerCommand(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }
}
