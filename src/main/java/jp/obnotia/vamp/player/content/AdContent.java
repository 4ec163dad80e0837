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
import java.util.List;
import java.util.UUID;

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
    }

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

    public PlaybackState getState() {
        return state;
    }

    public void setState(PlaybackState state) {
        this.state = state;
    }

    /** Fires the tracking URLs of the command's event, off the main thread. */
    public void sendCommand(PlayerCommand command) {
        final List urls = (List) trackings.get(command.getEvent());
        if (urls == null) {
            return;
        }
        final List copy = new ArrayList(urls);
        new Thread(new Runnable() {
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
        }).start();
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
