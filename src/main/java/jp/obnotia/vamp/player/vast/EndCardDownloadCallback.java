package jp.obnotia.vamp.player.vast;

import jp.obnotia.vamp.VampLogger;
import jp.obnotia.vamp.player.AdError;
import jp.obnotia.vamp.player.content.AdContent;
import jp.obnotia.vamp.player.content.MediaDownloadTask;

final class EndCardDownloadCallback implements MediaDownloadTask.Callback {
	private VastAdLoader loader;
	private String url;
	private AdContent ad;

	EndCardDownloadCallback(VastAdLoader loader, String url, AdContent ad) {
		this.loader = loader;
		this.url = url;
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
