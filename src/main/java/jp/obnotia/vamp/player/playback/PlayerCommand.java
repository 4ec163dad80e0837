package jp.obnotia.vamp.player.playback;

/** A command sent to the ad, with the VAST tracking event it fires. */
public enum PlayerCommand {
    RESUME("resume"),
    IMPRESSION("impression"),
    START("start"),
    FIRST_QUARTILE("firstQuartile"),
    MIDPOINT("midpoint"),
    THIRD_QUARTILE("thirdQuartile"),
    COMPLETE("complete"),
    PAUSE("pause"),
    PROGRESS("progress"),
    CLICK_TRACKING("clickTracking"),
    ERROR("error");

    private final String event;

    PlayerCommand(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }
}
