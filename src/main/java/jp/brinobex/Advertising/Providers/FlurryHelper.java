/*
 * Sends game events to Flurry; a play count becomes an event name such as "GAME_COUNT:3".
 */
package jp.brinobex.Advertising.Providers;

import com.flurry.android.FlurryAgent;

/**
 * Flurry events for the game.
 */
public class FlurryHelper {

    public static void reportFlurryWithGameCount(int numberOfPlay)
    {
        FlurryAgent.logEvent("GAME_COUNT:" + numberOfPlay);
    }

    public static void reportFlurryWithEvent(String event)
    {
        FlurryAgent.logEvent(event);
    }
}
