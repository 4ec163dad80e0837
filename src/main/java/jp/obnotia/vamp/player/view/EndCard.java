package jp.obnotia.vamp.player.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import jp.obnotia.vamp.VampLogger;

/**
 * The image shown over the video in the end credits, with the install URL it leads to. The back
 * key closes it before it closes the ad.
 */
public final class EndCard extends ImageView {
    private String installUrl;
    private boolean autoInstall;

    public EndCard(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        setBackgroundColor(0xFF000000);
        setVisibility(GONE);
    }

    public void configure(String installUrl, boolean autoInstall) {
        this.installUrl = installUrl;
        this.autoInstall = autoInstall;
    }

    public void setAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
    }

    public boolean isAutoInstall() {
        return autoInstall;
    }

    /** Shows the cached image; false when there is none to show. */
    boolean show(String imagePath) {
        Bitmap bitmap = imagePath == null ? null : BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            return false;
        }
        setImageBitmap(bitmap);
        setVisibility(VISIBLE);
        return true;
    }

    public boolean isCloseable() {
        return getVisibility() == VISIBLE;
    }

    public void close() {
        setVisibility(GONE);
    }

    public void startInstall() {
        VampLogger.openUrl(getContext(), installUrl);
    }
}
