/*
 * Collects query parameters in insertion order and renders them as key=value pairs joined by
 * ampersands. Each key and value is URL-encoded as UTF-8 when the string is built, not when it is
 * added.
 */
package jp.obnotia.vamp.player.vast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An URL query built from key-value pairs, in the order they were added.
 */
public final class QueryParams {
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public QueryParams add(String key, String value) {
        // Adding a key that already exists replaces its value but keeps its first position, as
        // LinkedHashMap does.
        params.put(key, value);
        return this;
    }

    public void addAll(Map map) {
        for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            // Keys and values are turned to text with String.valueOf, so a null one is added as
            // the text null.
            add(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The ampersand goes only between pairs, so there is none before the first pair or
            // after the last.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
