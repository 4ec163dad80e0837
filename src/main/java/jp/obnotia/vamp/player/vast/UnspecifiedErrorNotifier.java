/*
 * A Runnable that reports an UNSPECIFIED ad error to the loader's listener, if a listener is still
 * set when it runs.
 */
package jp.obnotia.vamp.player.vast;

import jp.obnotia.vamp.player.AdError;

final class UnspecifiedErrorNotifier implements Runnable {
	private VastAdLoader loader;

	UnspecifiedErrorNotifier(VastAdLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void run() {
		if (loader.listener != null) {
			loader.listener.onAdError(AdError.UNSPECIFIED);
		}
	}
}
