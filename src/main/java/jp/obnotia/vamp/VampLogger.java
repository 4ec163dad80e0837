/*
 * Logs under the single VAMP tag and gathers the static helpers the player shares; the private
 * constructor keeps it from being instantiated, and no helper holds state.
 */
package jp.obnotia.vamp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import jp.obnotia.vamp.player.vast.QueryParams;

/**
 * Logging under one tag, and the small helpers the player shares.
 */
public final class VampLogger {
    public static final String TAG = "VAMP";
    private static final long MIN_CACHE_SIZE = 10L * 1024 * 1024;
    private static final long MAX_CACHE_SIZE = 100L * 1024 * 1024;

    private VampLogger() {
    }

    public static void logInfo(String message) {
        // String.valueOf turns a null message into the text "null".
        Log.i(TAG, String.valueOf(message));
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void logWarning(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        logInfo(message);
    }

    public static void error(String message) {
        logError(message);
    }

    public static void warn(String message) {
        logWarning(message);
    }

    public static void removeView(View view) {
        // A view with no parent, or one whose parent is not a ViewGroup, is left as it is.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** A fiftieth of the folder's usable space, kept between 10 MB and 100 MB. */
    public static long calcCacheSize(File dir) {
        // For example, 2 GB usable gives about 41 MB, 200 MB usable gives 4 MB, raised to 10 MB,
        // and 10 GB gives 200 MB, cut to 100 MB.
        return Math.max(MIN_CACHE_SIZE, Math.min(dir.getUsableSpace() / 50, MAX_CACHE_SIZE));
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Copies in 8 KB chunks until read returns -1; neither stream is flushed or closed here.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }

    /** The ad-tag URL with the app's package name added to its query. */
    public static URL appendParams(Activity activity, URL url) throws MalformedURLException {
        String params = new QueryParams().add("pkg", activity.getPackageName()).toString();
        // An existing query stays first and the package parameter follows after '&'.
        String query = url.getQuery() == null ? params : url.getQuery() + "&" + params;
        // Rebuilt from protocol, host, port and path, so any fragment or user info of the given
        // URL is not carried over.
        return new URL(url.getProtocol(), url.getHost(), url.getPort(), url.getPath() + "?" + query);
    }

    /** Opens the URL with ACTION_VIEW; an empty URL, or one that no activity opens, does nothing. */
    public static void openUrl(Context context, String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            warn("No activity opens " + url);
        }
    }
}
