/*
 * A Runnable that tells the loader's listener the player is ready, if a listener is still set when
 * it runs.
 */
package jp.obnotia.vamp.player.vast;

final class PlayerReadyNotifier implements Runnable {
	private VastAdLoader loader;

	PlayerReadyNotifier(VastAdLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void run() {
		if (loader.listener != null) {
			loader.listener.onPlayerReady();
		}
	}
}
