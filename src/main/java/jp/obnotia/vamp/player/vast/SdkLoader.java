/*
 * Runs the cache set-up once on a new thread, then marks loading done on the main thread and runs
 * each callback that load queued in the meantime. The started, loaded and waiting fields are
 * guarded by the class lock. Callbacks queued before init is ever called wait until it is called.
 * A load that comes after loading completes runs its callback at once on the calling thread.
 */
package jp.obnotia.vamp.player.vast;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the player's disk cache once per process, off the main thread. Callbacks that wait for it
 * run on the main thread.
 */
public final class SdkLoader {
    public interface LoadCallback {
        void onLoaded();
    }

    private static boolean started;
    private static boolean loaded;
    private static final List<LoadCallback> waiting = new ArrayList<LoadCallback>();

    private SdkLoader() {
    }

    public static synchronized void init(Activity activity) {
        if (started) {
            return;
        }
        // Set under the lock before the thread starts, so any later init returns early, even one
        // from another thread.
        started = true;
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                CacheAvailability.initCache(context);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }).start();
    }

    public static synchronized boolean isLoaded() {
        return loaded;
    }

    public static void load(LoadCallback callback) {
        synchronized (SdkLoader.class) {
            if (!loaded) {
                waiting.add(callback);
                return;
            }
        }
        callback.onLoaded();
    }

    private static void finish() {
        List<LoadCallback> callbacks;
        synchronized (SdkLoader.class) {
            loaded = true;
            // The queue is copied and cleared under the lock, and the callbacks run after the lock
            // is released. A load that arrives meanwhile already sees loaded and runs its callback
            // directly.
            callbacks = new ArrayList<LoadCallback>(waiting);
            waiting.clear();
        }
        for (LoadCallback callback : callbacks) {
            callback.onLoaded();
        }
    }
}
