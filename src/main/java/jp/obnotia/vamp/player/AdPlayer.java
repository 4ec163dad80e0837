/*
 * Wraps one VAST ad loader in a small state machine and relays its events to a PlayerListener.
 * loadAd moves the player from UNLOADED to LOADING and starts the loader, either at once or after
 * SdkLoader finishes loading. The loader's onPlayerReady makes it READY, and showAd makes it
 * SHOWING and posts a ShowTask. A finish, an error or dismissAd releases the loader and returns
 * the player to UNLOADED. Loader callbacks are reposted through a Handler, so listener calls and
 * state changes run on the thread that built the player.
 */
package jp.obnotia.vamp.player;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import jp.obnotia.vamp.VampLogger;
import jp.obnotia.vamp.player.vast.AdEventListener;
import jp.obnotia.vamp.player.vast.QueryParams;
import jp.obnotia.vamp.player.vast.SdkLoader;
import jp.obnotia.vamp.player.vast.VastAdLoader;

public class AdPlayer implements AdEventListener {
    private PlayerListener listener;
    private VastAdLoader adLoader;
    private Activity activity;
    private int state;
    /**
     * Bound to the Looper of the constructing thread; each listener call below is posted through
     * it.
     */
    private Handler handler = new Handler();
    private String logTag = "DEBUG";
    private HashMap trackingParams = null;
    private boolean trackingEnabled = false;

    /**
     * Integer codes kept in state: only UNLOADED lets loadAd start, and only READY lets showAd
     * start.
     */
    static final class State {
        public static final int UNLOADED = 1;
        public static final int LOADING = 2;
        public static final int READY = 3;
        public static final int SHOWING = 4;
        public static final int ERROR = 5;
        private static final int[] STATES = {UNLOADED, LOADING, READY, SHOWING, ERROR};

        protected State() {
        }
    }

    /**
     * Holds the player weakly so a queued task does not keep it alive; if the player has been
     * collected, the task does nothing.
     */
    static final class ShowTask implements Runnable {
        private WeakReference<AdPlayer> adRef;

        public ShowTask(AdPlayer adPlayer) {
            this.adRef = new WeakReference<AdPlayer>(adPlayer);
        }

        @Override
        public final void run() {
            AdPlayer player = this.adRef.get();
            if (player != null) {
                // A null window token means the decor view is not attached to a window, so the ad
                // cannot be shown and an UNKNOWN error is reported instead.
                if (player.activity.getWindow().getDecorView().getWindowToken() != null) {
                    if (player.state == State.SHOWING) {
                        if (player.adLoader != null) {
                            player.adLoader.startPlayer();
                        }
                    } else {
                        VampLogger.logInfo("Ad is not loaded yet.");
                    }
                } else {
                    VampLogger.logError("Failed to open the interstitial window.");
                    player.onAdError(AdError.UNKNOWN);
                }
            }
        }
    }

    public static boolean isNetworkConnected(Context context) {
        // No active network counts as disconnected.
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return false;
        }
        return true;
    }

    public AdPlayer(Activity activity) {
        this.activity = activity;
        this.state = State.UNLOADED;
        // ERROR is never cleared, so every later load or show fails with SETTING_ERROR.
        if (this.activity.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            this.state = State.ERROR;
            VampLogger.logError("INTERNET permission not found.");
        }
        if (this.activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            this.state = State.ERROR;
            VampLogger.logError("ACCESS_NETWORK_STATE permission not found.");
        }
        // SdkLoader is initialised even when a permission check above has failed.
        SdkLoader.init(this.activity);
    }

    /**
     * Sets state to UNLOADED whatever it was, so a posted error, a finish or dismissAd leaves the
     * player able to take a new loadAd.
     */
    private void releaseAdLoader() {
        if (this.adLoader != null) {
            this.adLoader.release();
            this.adLoader = null;
        }
        this.state = State.UNLOADED;
    }

    /**
     * Checks run in order, and a failure reports through onAdError, so the listener learns of it
     * asynchronously.
     */
    private boolean canLoad() {
        if (this.state == State.ERROR) {
            VampLogger.logError("Permission missing in manifest.");
            onAdError(AdError.SETTING_ERROR);
        } else if (this.activity == null) {
            VampLogger.logError("VAMPPlayer must have activity instance.");
            onAdError(AdError.UNKNOWN);
        } else if (this.activity.isFinishing()) {
            VampLogger.logError("Parent activity of VAMPPlayer have finished.");
            onAdError(AdError.UNKNOWN);
        } else if (isNetworkConnected(this.activity)) {
            return true;
        } else {
            VampLogger.logError("Need network connect");
            onAdError(AdError.NEED_CONNECTION);
        }
        return false;
    }

    public final void dismissAd() {
        releaseAdLoader();
    }

    interface ReadyAction {
        void show();
    }

    @Override
    public final void onClickAction(String url) {
        // The click URL goes in under the key url, followed by any tracking params; the result is
        // only logged under logTag, and only when tracking is enabled.
        QueryParams params = new QueryParams().add("url", url);
        if (this.trackingEnabled) {
            if (params != null) {
                if (this.trackingParams != null) {
                    params.addAll(this.trackingParams);
                }
                Log.d(this.logTag, "[QA][MOVIE]" + params.toString());
                return;
            }
            Log.d(this.logTag, "[QA][MOVIE]");
        }
    }

    public final void loadAd(final String clickThruUrl, final String url) {
        // The action reads the adLoader field when it runs, not when it is built, so it uses the
        // loader created below.
        ReadyAction action = new ReadyAction() {
            @Override
            public void show() {
                adLoader.setClickThroughUrl(url, true);
                adLoader.loadClickThroughUrl(clickThruUrl);
            }
        };
        if (canLoad()) {
            if (this.state == State.UNLOADED) {
                this.state = State.LOADING;
                // A leftover loader is released before it is replaced.
                if (this.adLoader != null) {
                    this.adLoader.release();
                    this.adLoader = null;
                }
                this.adLoader = new VastAdLoader(this.activity);
                this.adLoader.setListener(this);
                // If the SDK is still loading, ReadyForwarder runs the action once SdkLoader
                // reports that loading is done.
                if (SdkLoader.isLoaded()) {
                    action.show();
                } else {
                    SdkLoader.load(new ReadyForwarder(this, action));
                }
                return;
            }
            // Reached when state is LOADING, READY or SHOWING.
            VampLogger.logError("Loading has already been called.");
        }
    }

    public final void setTracking(String logTag, HashMap params, boolean enabled) {
        this.logTag = logTag;
        // The previous map is emptied before the new one is kept.
        if (this.trackingParams != null) {
            this.trackingParams.clear();
        }
        this.trackingParams = params;
        this.trackingEnabled = enabled;
    }

    @Override
    public final void onAdError(final AdError error) {
        // The listener hears of the error first; the loader is released afterwards, in the same
        // posted task.
        this.handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onError(error);
                }
                releaseAdLoader();
            }
        });
    }

    public final void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onAdFinished(final boolean skip) {
        this.handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onComplete(skip);
                }
                releaseAdLoader();
            }
        });
    }

    public final boolean isAdReady() {
        return this.state == State.READY;
    }

    /**
     * Returns true once the ShowTask is queued on the decor view, not when the ad is on screen; a
     * window failure found later arrives through onError.
     */
    public final boolean showAd() {
        if (canLoad()) {
            if (this.state == State.READY) {
                this.state = State.SHOWING;
                this.activity.getWindow().getDecorView().post(new ShowTask(this));
                return true;
            } else if (this.state == State.SHOWING) {
                VampLogger.logError("It is already displayed.");
            } else {
                VampLogger.logError("not load ready.");
            }
        }
        return false;
    }

    @Override
    public final void onPlayerReady() {
        this.handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onShow();
                }
                // Set after listener.onShow returns, so isAdReady() is still false inside that
                // callback.
                state = State.READY;
            }
        });
    }

    @Override
    public final void onPlaybackStarted() {
        this.handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onPause();
                }
            }
        });
    }

    @Override
    public final void onCancelRequested() {
        this.handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }
}
