package jp.obnotia.vamp.report;

import android.util.Log;

import jp.obnotia.vamp.VampLogger;

/**
 * Logs a failure with its exception under the player's tag.
 */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(String message, Exception e) {
        Log.e(VampLogger.TAG, message, e);
    }

    public static void reportFailure(String message, Exception e) {
        report(message, e);
    }
}
