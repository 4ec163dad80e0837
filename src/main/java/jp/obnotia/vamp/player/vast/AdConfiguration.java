package jp.obnotia.vamp.player.vast;

import java.io.Serializable;

import jp.obnotia.vamp.player.content.AdContent;

/**
 * What VAMPPlayerActivity needs to play one ad: it comes as an intent extra and is saved with
 * the activity's state.
 */
public final class AdConfiguration implements Serializable {
    private final AdContent content;
    private final AdSettings settings;
    private final String installUrl;
    private final AdSession session = new AdSession();

    public AdConfiguration(AdContent content, AdSettings settings, String installUrl) {
        this.content = content;
        this.settings = settings;
        this.installUrl = installUrl;
    }

    public AdContent getContent() {
        return content;
    }

    public AdSettings getSettings() {
        return settings;
    }

    public AdSession getSession() {
        return session;
    }

    public String getInstallUrl() {
        return installUrl;
    }
}
