/*
 * Tracks screen-off and unlock broadcasts for VAMPPlayerActivity and restarts playback when the
 * device is unlocked.
 */
package jp.obnotia.vamp.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenStateReceiver extends BroadcastReceiver {
    private VAMPPlayerActivity activity;

    ScreenStateReceiver(VAMPPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_USER_PRESENT.equals(action)) {
            // Playback restarts only if the screen had been off and the activity is still resumed;
            // otherwise the unlock just clears the flag.
            if (this.activity.screenOff && this.activity.resumed) {
                this.activity.resumePlayback();
            }
            this.activity.screenOff = false;
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            this.activity.screenOff = true;
        }
    }
}
