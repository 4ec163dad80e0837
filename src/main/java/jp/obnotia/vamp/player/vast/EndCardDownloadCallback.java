/*
 * Handles the end-card download result. On success it checks the cache again so that the ad
 * records the cached file path. On failure it only logs, which leaves the ad without an end-card
 * path and does not affect playback readiness.
 */
package jp.obnotia.vamp.player.vast;

import jp.obnotia.vamp.VampLogger;
import jp.obnotia.vamp.player.AdError;
import jp.obnotia.vamp.player.content.AdContent;
import jp.obnotia.vamp.player.content.MediaDownloadTask;

final class EndCardDownloadCallback implements MediaDownloadTask.Callback {
	private VastAdLoader loader;
	private AdContent ad;

	EndCardDownloadCallback(VastAdLoader loader, AdContent ad) {
		this.loader = loader;
		this.ad = ad;
	}

	@Override
	public final void onSuccess() {
		VampLogger.info("download of endcard finished...");
		VastAdLoader.cacheEndCard(ad);
	}

	@Override
	public final void onFailure(AdError error) {
		VampLogger.info("download of endcard failed...");
	}
}
