/*
 * Holds one VAST MediaFile's MIME type, URL and pixel width and height. Each field stays null or 0
 * until its setter runs, and nothing here checks the values.
 */
package jp.obnotia.vamp.player.content;

import java.io.Serializable;
import java.net.URL;

/** One MediaFile of a VAST Linear creative. */
public final class MediaFile implements Serializable {
    private String type;
    private URL url;
    private int width;
    private int height;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
