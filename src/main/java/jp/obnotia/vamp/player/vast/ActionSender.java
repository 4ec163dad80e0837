package jp.obnotia.vamp.player.vast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import jp.obnotia.vamp.player.AdError;

/**
 * Carries the player activity's actions to the loader that started it. The broadcast id is the
 * authority of the intent's data URI, so a session hears only its own ad.
 */
public final class ActionSender extends BroadcastReceiver {
    private static final String PREFIX = "jp.obnotia.vamp.player.action.";
    private static final String ERROR = PREFIX + "error";
    private static final String EXTRA_ERROR = "jp.obnotia.vamp.player.AdError";
    /**
     * A resume broadcast matches the filter, but onReceive has no branch for it, so no listener
     * call follows.
     */
    private static final String[] ACTIONS = {"play", "completed", "close", "cancel", "resume", "error"};

    private final AdEventListener listener;
    private final long id;
    private Context context;

    public ActionSender(AdEventListener listener, long id) {
        this.listener = listener;
        this.id = id;
    }

    private static Uri uri(long id) {
        return Uri.parse("vamp://" + id);
    }

    /** Returns whether a live session for this id received the action. */
    public static boolean send(Context context, long id, String action) {
        // sendBroadcast returns false when no registered receiver matched, such as when the
        // session for this id has stopped.
        return LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action, uri(id)));
    }

    public static void send(Context context, long id, AdError error) {
        Intent intent = new Intent(ERROR, uri(id)).putExtra(EXTRA_ERROR, error);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void start(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) {
            filter.addAction(PREFIX + action);
        }
        filter.addDataScheme("vamp");
        // A null port matches any port; authority matching needs the scheme added above.
        filter.addDataAuthority(String.valueOf(id), null);
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    public void stop() {
        // Calling stop twice, or before start, does nothing.
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            context = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ((PREFIX + "play").equals(action)) {
            listener.onPlaybackStarted();
        } else if ((PREFIX + "completed").equals(action)) {
            listener.onAdFinished(true);
        } else if ((PREFIX + "close").equals(action)) {
            listener.onAdFinished(false);
        } else if ((PREFIX + "cancel").equals(action)) {
            listener.onCancelRequested();
        } else if (ERROR.equals(action)) {
            // send put the error in as a Serializable extra.
            listener.onAdError((AdError) intent.getSerializableExtra(EXTRA_ERROR));
        }
    }
}
