/*
 * Wraps a VideoView in a frame with a link text, an install button, a close button and an end
 * card, and turns the video's lifecycle into tracking commands on the ad content and calls to the
 * listener. The listener and the configuration must be set before the video prepares or plays, and
 * setEndCard must come before startEndCredits, because the callbacks use these fields without null
 * checks. While the video plays, a runnable polls its position every 250 ms. Completion, error,
 * pause and release each stop that polling first.
 */
package jp.obnotia.vamp.player.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import jp.obnotia.vamp.R;
import jp.obnotia.vamp.player.AdError;
import jp.obnotia.vamp.player.content.AdContent;
import jp.obnotia.vamp.player.playback.PlaybackState;
import jp.obnotia.vamp.player.playback.PlayerCommand;
import jp.obnotia.vamp.player.vast.AdConfiguration;
import jp.obnotia.vamp.player.vast.AdEventListener;
import jp.obnotia.vamp.player.vast.AdSettings;

/**
 * Plays the ad's cached video, muted unless the settings enable sound, and reports to its
 * listener: ready (then a cancel check), first start, end, error, and taps by name. It sends the
 * ad's tracking as the video reaches each moment.
 */
public final class PlayerView extends FrameLayout {
    /** The player activity's side of the ad events. */
    public interface Listener extends AdEventListener {
    }

    /** The video keeps its aspect ratio, fitted to the view and centred. */
    public static final int DISPLAY_FIT_CENTER = 3;
    /**
     * Ordered so that index i is the quartile reached once the position is at least (i + 1)
     * quarters of the duration.
     */
    private static final PlayerCommand[] QUARTILES = {
            PlayerCommand.FIRST_QUARTILE, PlayerCommand.MIDPOINT, PlayerCommand.THIRD_QUARTILE};
    private static final long TRACKING_INTERVAL = 250;

    private final VideoView videoView;
    private final TextView linkText;
    private final ImageView closeButton;
    private EndCard endCard;
    private Listener listener;
    private AdContent content;
    private AdSettings settings;
    /**
     * Set on the first play, so impression and start are sent once per view and resuming sends
     * neither again.
     */
    private boolean started;
    /**
     * Keeps show_endcard from being reported again when the end credits are started again.
     */
    private boolean endCardReported;
    /** While the video plays, sends the tracking its position has reached. */
    private final Runnable tracking = new Runnable() {
        @Override
        public void run() {
            track(videoView.getCurrentPosition());
            // The loop reschedules itself only while the video plays, so it ends by itself after a
            // pause or a stop.
            if (videoView.isPlaying()) {
                postDelayed(this, TRACKING_INTERVAL);
            }
        }
    };

    public PlayerView(Context context) {
        super(context);
        videoView = new VideoView(context);
        // Child order sets drawing order: the video is at index 0, and the link text, install
        // button and close button follow it.
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        linkText = new TextView(context);
        linkText.setTextColor(0xFFFFFFFF);
        linkText.setVisibility(GONE);
        linkText.setOnClickListener(tap("clickable_text"));
        addView(linkText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
        TextView installButton = new TextView(context);
        installButton.setText(R.string.vamp_install);
        installButton.setTextColor(0xFFFFFFFF);
        installButton.setOnClickListener(tap("install_button"));
        addView(installButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        closeButton = new ImageView(context);
        closeButton.setImageResource(R.drawable.close_button);
        closeButton.setVisibility(GONE);
        closeButton.setOnClickListener(tap("close_button"));
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        setOnClickListener(tap("clickable_area"));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The volume is set to zero before the listener hears ready, so settings must
                // already be set at this point.
                if (!settings.isSoundEnabled()) {
                    mp.setVolume(0f, 0f);
                }
                listener.onPlayerReady();
                listener.onCancelRequested();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                removeCallbacks(tracking);
                // A last track at the full duration sends all three quartiles, because 4 ×
                // duration meets every threshold, even if the last poll came earlier.
                track(videoView.getDuration());
                content.sendCommand(PlayerCommand.COMPLETE);
                // Once the state is COMPLETE, later play calls return at once.
                content.setState(PlaybackState.COMPLETE);
                listener.onAdFinished(true);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                removeCallbacks(tracking);
                content.sendCommand(PlayerCommand.ERROR);
                listener.onAdError(AdError.UNSPECIFIED);
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
    }

    /**
     * The listener field is read at click time, so setListener may come after construction.
     */
    private OnClickListener tap(final String name) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickAction(name);
            }
        };
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The end card lies over the video and under the buttons. */
    public void setEndCard(EndCard endCard) {
        this.endCard = endCard;
        // Index 1 assumes the video is child 0, and it moves the link text and buttons up one
        // place.
        addView(endCard, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDisplayMode(int mode) {
        // Only mode 3 is handled; any other value leaves the video filling the view.
        if (mode == DISPLAY_FIT_CENTER) {
            videoView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    public void setAdConfiguration(AdConfiguration config) {
        content = config.getContent();
        settings = config.getSettings();
        // The link text is shown only for a non-empty string; otherwise it stays hidden as the
        // constructor left it.
        String text = content.getLinkText();
        if (text != null && text.length() > 0) {
            linkText.setText(text);
            linkText.setVisibility(VISIBLE);
        }
        videoView.setVideoPath(content.getMediaPath());
    }

    /** A finished video is not replayed: the end credits stay. */
    public void play() {
        if (content.getState() == PlaybackState.COMPLETE) {
            return;
        }
        videoView.start();
        if (!started) {
            started = true;
            content.sendCommand(PlayerCommand.IMPRESSION);
            content.sendCommand(PlayerCommand.START);
            listener.onPlaybackStarted();
        }
        // Removing first keeps repeated play calls from running two polling loops at once.
        removeCallbacks(tracking);
        postDelayed(tracking, TRACKING_INTERVAL);
    }

    /** Pausing the video mid-way sends its pause tracking. */
    public void pause() {
        removeCallbacks(tracking);
        // PAUSE is sent only when the video was really playing and had not finished.
        if (videoView.isPlaying() && content.getState() != PlaybackState.COMPLETE) {
            content.sendCommand(PlayerCommand.PAUSE);
        }
        videoView.pause();
        // The position is stored in seconds; for example, 12500 ms becomes 12.5.
        content.setPosition(videoView.getCurrentPosition() / 1000f);
    }

    /** Sends the quartile and progress trackings that the position (in ms) has reached. */
    private void track(int position) {
        int duration = videoView.getDuration();
        // While the duration is still unknown (zero or less), nothing is stored or sent.
        if (duration <= 0) {
            return;
        }
        content.setPosition(position / 1000f);
        content.setDuration(duration / 1000f);
        for (int i = 0; i < QUARTILES.length; i++) {
            // Long arithmetic avoids int overflow. Example: with duration 20000 ms and position
            // 10000 ms, 40000 is compared with 20000, 40000 and 60000, so FIRST_QUARTILE and
            // MIDPOINT are sent. Quartiles already reached are sent again on every call.
            if (position * 4L >= duration * (i + 1L)) {
                content.sendCommand(QUARTILES[i]);
            }
        }
        content.sendCommand(PlayerCommand.PROGRESS);
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void release() {
        removeCallbacks(tracking);
        videoView.stopPlayback();
    }

    public void startEndCredits() {
        // The close button appears even when there is no end card image to show.
        closeButton.setVisibility(VISIBLE);
        // show runs first, so the card is shown on every call, but show_endcard is reported only
        // the first time an image really shows.
        if (endCard.show(content.getEndCardPath()) && !endCardReported) {
            endCardReported = true;
            listener.onClickAction("show_endcard");
        }
    }

    public void stopEndCredits() {
        closeButton.setVisibility(GONE);
        endCard.close();
    }
}
