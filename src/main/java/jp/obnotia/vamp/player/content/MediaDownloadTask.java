/*
 * Fetches one media URL on a background thread, stores the body with CacheAvailability.putStream
 * under the URL and broadcast id, and reports on the main thread. doInBackground returns null on
 * success or an AdError otherwise, and onPostExecute turns null into onSuccess and any error into
 * onFailure.
 */
package jp.obnotia.vamp.player.content;

import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import jp.obnotia.vamp.player.AdError;
import jp.obnotia.vamp.player.vast.CacheAvailability;

/**
 * Downloads the URL it is executed with into the disk cache, under this ad's broadcast id. The
 * callback runs on the main thread.
 */
public final class MediaDownloadTask extends AsyncTask<String, Void, AdError> {
    public interface Callback {
        void onSuccess();

        void onFailure(AdError error);
    }

    private final String broadcastId;
    private final Callback callback;

    public MediaDownloadTask(String broadcastId, Callback callback) {
        this.broadcastId = broadcastId;
        this.callback = callback;
    }

    @Override
    protected AdError doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            // Only urls[0] is used; executing with no URL throws inside the try and ends as
            // NETWORK_ERROR.
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // 10 s to connect and 30 s for each read before a SocketTimeoutException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            int status = connection.getResponseCode();
            // 404 gives FILE_NOT_FOUND, 500 and above gives SERVER_ERROR, and any other status but
            // 200, such as 204, gives NETWORK_ERROR.
            if (status == HttpURLConnection.HTTP_NOT_FOUND) {
                return AdError.FILE_NOT_FOUND;
            } else if (status >= 500) {
                return AdError.SERVER_ERROR;
            } else if (status != HttpURLConnection.HTTP_OK) {
                return AdError.NETWORK_ERROR;
            }
            InputStream in = connection.getInputStream();
            try {
                return CacheAvailability.putStream(urls[0], broadcastId, in) ? null : AdError.CACHE_SERVICE_ERROR;
            } finally {
                in.close();
            }
        } catch (SocketTimeoutException e) {
            // Timeouts on connect or read; this catch comes before Exception so they keep their
            // own error.
            return AdError.HTTP_REQUEST_TIMEOUT;
        } catch (Exception e) {
            return AdError.NETWORK_ERROR;
        } finally {
            // connection stays null when the URL is malformed or openConnection fails.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(AdError error) {
        if (error == null) {
            callback.onSuccess();
        } else {
            callback.onFailure(error);
        }
    }
}
