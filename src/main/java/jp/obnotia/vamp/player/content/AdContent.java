package jp.obnotia.vamp.player.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import jp.obnotia.vamp.VampLogger;
import jp.obnotia.vamp.player.playback.PlaybackState;
import jp.obnotia.vamp.player.playback.PlayerCommand;

/**
 * One parsed VAST ad, its cached files, and the playback position and state that the player view
 * keeps up to date.
 */
public final class AdContent implements Serializable {
    public static final class ProgressTracking implements Serializable {
        private final String offset;
        private final URL url;

        public ProgressTracking(String offset, URL url) {
            this.offset = offset;
            this.url = url;
        }

        /** The offset in seconds: HH:MM:SS, HH:MM:SS.mmm or a percentage of the duration; a malformed one is never reached. */
        float seconds(float duration) {
            try {
                if (offset.endsWith("%")) {
                    return duration * Float.parseFloat(offset.substring(0, offset.length() - 1)) / 100;
                }
                String[] parts = offset.split(":");
                return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Float.parseFloat(parts[2]);
            } catch (RuntimeException e) {
                return Float.MAX_VALUE;
            }
        }
    }

    /** Sends the tracking requests one after another, in the order they were fired. */
    private static final Executor TRACKING_SENDER = Executors.newSingleThreadExecutor();

    /** Letters and digits only: the cache key is split at its first '-' and last '_'. */
    private final String broadcastId = UUID.randomUUID().toString().replace("-", "");
    private ArrayList mediaFiles = new ArrayList();
    private ArrayList companions = new ArrayList();
    private ArrayList impressions = new ArrayList();
    private ArrayList errorUrls = new ArrayList();
    private ArrayList clickTrackings = new ArrayList();
    private ArrayList progressTrackings = new ArrayList();
    private HashMap trackings = new HashMap();
    private String clickThrough;
    private String mediaUrl;
    private String mediaPath;
    private CompanionAd endCard;
    private String endCardPath;
    private String linkText;
    private float position;
    private float duration;
    /** The commands, and the progress trackings, already sent in this showing. */
    private HashSet sent = new HashSet();
    private PlaybackState state = PlaybackState.IDLE;
    private boolean endCardShown;

    public String getBroadcastId() {
        return broadcastId;
    }

    public List getMediaFiles() {
        return mediaFiles;
    }

    public List getCompanions() {
        return companions;
    }

    public List getImpressions() {
        return impressions;
    }

    public List getErrorUrls() {
        return errorUrls;
    }

    public List getClickTrackings() {
        return clickTrackings;
    }

    public List getProgressTrackings() {
        return progressTrackings;
    }

    /** Tracking URLs by VAST event name. */
    public HashMap getTrackings() {
        return trackings;
    }

    public void setClickThrough(String clickThrough) {
        this.clickThrough = clickThrough;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public CompanionAd getEndCard() {
        return endCard;
    }

    public void setEndCard(CompanionAd endCard) {
        this.endCard = endCard;
    }

    public String getEndCardPath() {
        return endCardPath;
    }

    public void setEndCardPath(String endCardPath) {
        this.endCardPath = endCardPath;
    }

    public String getLinkText() {
        return linkText;
    }

    public void setLinkText(String linkText) {
        this.linkText = linkText;
    }

    /** Seconds into the video. */
    public float getPosition() {
        return position;
    }

    public void setPosition(float position) {
        this.position = position;
    }

    /** Seconds the video lasts. */
    public void setDuration(float duration) {
        this.duration = duration;
    }

    public PlaybackState getState() {
        return state;
    }

    public void setState(PlaybackState state) {
        this.state = state;
    }

    /**
     * Fires the tracking URLs of the command's event, off the main thread: each but resume's once
     * in a showing, and PROGRESS the progress trackings whose offset the position has reached.
     */
    public void sendCommand(PlayerCommand command) {
        final List copy = new ArrayList();
        if (command == PlayerCommand.PROGRESS) {
            for (Object tracking : progressTrackings) {
                if (((ProgressTracking) tracking).seconds(duration) <= position && sent.add(tracking)) {
                    copy.add(((ProgressTracking) tracking).url);
                }
            }
        } else if (command == PlayerCommand.RESUME || sent.add(command)) {
            Object urls = command == PlayerCommand.IMPRESSION ? impressions
                    : command == PlayerCommand.CLICK_TRACKING ? clickTrackings
                    : command == PlayerCommand.ERROR ? errorUrls : trackings.get(command.getEvent());
            if (urls != null) {
                copy.addAll((List) urls);
            }
        }
        if (copy.isEmpty()) {
            return;
        }
        TRACKING_SENDER.execute(new Runnable() {
            @Override
            public void run() {
                for (Object url : copy) {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) ((URL) url).openConnection();
                        connection.getResponseCode();
                        connection.disconnect();
                    } catch (IOException e) {
                        VampLogger.warn("Tracking failed: " + url);
                    }
                }
            }
        });
    }

    /** Whether an activity can open the ad's click-through URL. */
    public boolean isInstallable(Context context) {
        return clickThrough != null && clickThrough.length() > 0
                && new Intent(Intent.ACTION_VIEW, Uri.parse(clickThrough)).resolveActivity(context.getPackageManager()) != null;
    }

    public void install(Activity activity, String url) {
        VampLogger.openUrl(activity, url);
    }

    public void showEndCard() {
        endCardShown = true;
    }

    /** Drops the parsed VAST lists once the ad is done with. */
    public void release() {
        mediaFiles.clear();
        companions.clear();
        impressions.clear();
        errorUrls.clear();
        clickTrackings.clear();
        progressTrackings.clear();
        trackings.clear();
    }
}
