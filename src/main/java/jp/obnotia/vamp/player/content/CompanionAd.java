/*
 * Describes one end-card image, either parsed from a VAST Companion element or set from the ad
 * network's own resource and landing-page URLs. isValid needs a non-empty resource URL, and a
 * non-empty landing page makes the card preferred.
 */
package jp.obnotia.vamp.player.content;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.Serializable;

/**
 * An end-card image: a VAST Companion, or the ad network's own end card with its landing page.
 */
public final class CompanionAd implements Serializable {
    private int width;
    private int height;
    private String resourceUrl;
    private String clickThroughUrl;
    private String lpUrl;

    public void parse(Element element) {
        // An absent or non-numeric size attribute becomes 0 through parseInt.
        width = parseInt(element.getAttribute("width"));
        height = parseInt(element.getAttribute("height"));
        resourceUrl = text(element, "StaticResource");
        // Null when the element has no CompanionClickThrough.
        clickThroughUrl = text(element, "CompanionClickThrough");
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String text(Element element, String tag) {
        NodeList list = element.getElementsByTagName(tag);
        // getElementsByTagName searches all descendants in document order, so only the first match
        // counts; its text is trimmed.
        return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
    }

    public boolean isValid() {
        return resourceUrl != null && resourceUrl.length() > 0;
    }

    /** The ad network's end card wins over the VAST companions. */
    public boolean isPreferred() {
        return lpUrl != null && lpUrl.length() > 0;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public void setResourceUrls(String resourceUrl, String lpUrl) {
        // Setting lpUrl here is what can make isPreferred true; parse never sets it.
        this.resourceUrl = resourceUrl;
        this.lpUrl = lpUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public String getLpUrl() {
        return lpUrl;
    }
}
