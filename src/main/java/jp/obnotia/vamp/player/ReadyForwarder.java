/*
 * Adapts SdkLoader's load-complete callback to run the ReadyAction that AdPlayer.loadAd deferred
 * until the SDK finished loading.
 */
package jp.obnotia.vamp.player;

import jp.obnotia.vamp.player.vast.SdkLoader;

final class ReadyForwarder implements SdkLoader.LoadCallback {
    private AdPlayer.ReadyAction callback;

    ReadyForwarder(AdPlayer adPlayer, AdPlayer.ReadyAction action) {
        this.callback = action;
    }

    @Override
    public final void onLoaded() {
        if (this.callback != null) {
            this.callback.show();
        }
    }
}
