/*
 * Downloads one URL as an AsyncTask. The background step returns either the UTF-8 body or the
 * exception that stopped it. The main-thread step then passes the result to the listener as
 * onLoaded or onError. Response headers gathered in the background are handed over together with
 * the body.
 */
package jp.obnotia.vamp.player.vast;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.obnotia.vamp.VampLogger;

/**
 * Fetches the VAST that a wrapper points at. Headers are looked up without regard to case, as
 * HTTP defines them.
 */
public final class VastDownloader extends AsyncTask<String, Void, Object> {
    public interface DownloadListener {
        void onLoaded(Map headers, String body);

        void onError(Exception e);
    }

    private final URL url;
    private final DownloadListener listener;
    /**
     * Because the map ignores case, a lookup of content-type finds a Content-Type header.
     */
    private final Map<String, List<String>> headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);

    public VastDownloader(URL url, DownloadListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int status = connection.getResponseCode();
            // Any status other than 200, other 2xx codes included, is raised as an IOException and
            // so reaches onError.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection reports the status line under a null key, and a TreeMap with
                // this comparator cannot hold a null key.
                if (header.getKey() != null) {
                    headers.put(header.getKey(), header.getValue());
                }
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            try {
                VampLogger.copyStream(in, body);
            } finally {
                in.close();
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            return body.toString("UTF-8");
        } catch (Exception e) {
            // Returning the exception instead of throwing it carries it to onPostExecute on the
            // main thread.
            return e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof Exception) {
            listener.onError((Exception) result);
        } else {
            listener.onLoaded(headers, (String) result);
        }
    }
}
