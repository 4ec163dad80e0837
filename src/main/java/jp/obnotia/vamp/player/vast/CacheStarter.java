/*
 * Prepares a parsed inline ad for playback on the loader's handler. It opens the disk cache, then
 * starts an end-card download if the end card is not cached yet. Next it either reports the player
 * ready at once, when the media is already cached, or starts the media download, and the
 * download's callback reports the result. If the cache cannot be opened, only CACHE_SERVICE_ERROR
 * is reported.
 */
package jp.obnotia.vamp.player.vast;

import jp.obnotia.vamp.VampLogger;
import jp.obnotia.vamp.report.ErrorReporter;
import jp.obnotia.vamp.player.AdError;
import jp.obnotia.vamp.player.content.AdContent;
import jp.obnotia.vamp.player.content.CompanionAd;
import jp.obnotia.vamp.player.content.MediaDownloadTask;

final class CacheStarter implements Runnable {
	private VastAdLoader loader;

	CacheStarter(VastAdLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void run() {
		final AdContent ad = loader.ad;

		if (!CacheAvailability.initCache(loader.activity)) {
			if (loader.listener != null) {
				loader.listener.onAdError(AdError.CACHE_SERVICE_ERROR);
			}
		} else {
			{
				// A missing end card or a failed end-card download only leaves the end-card path
				// unset; the media steps below run either way.
				boolean isCached = VastAdLoader.cacheEndCard(ad);
				if (!isCached) {
					CompanionAd endCard = ad.getEndCard();
					if (endCard != null) {
						String endCardUrl = endCard.getResourceUrl();
						if (endCardUrl != null && endCardUrl.length() > 0) {
							MediaDownloadTask task = new MediaDownloadTask(ad.getBroadcastId(), new EndCardDownloadCallback(loader, ad));

							try {
								VampLogger.info("download of endcard started...");
								TaskRunner.execute(task, endCardUrl);
							} catch (Exception e) {
								ErrorReporter.reportFailure(AdError.UNSPECIFIED.toString(), e);
							}
						}
					}
				}
			}

			boolean isCached = VastAdLoader.cacheMedia(ad);
			if (isCached) {
				loader.handler.post(new PlayerReadyNotifier(loader));
			} else {
				// download media
				MediaDownloadTask task = new MediaDownloadTask(ad.getBroadcastId(), new MediaDownloadCallback(loader, ad));
				try {
					String mediaUrl = ad.getMediaUrl();
					// The media URL goes to the listener's onClickAction, posted through the
					// handler, before the download starts.
					loader.onClickAction(mediaUrl);
					VampLogger.info("download of media started...");
					TaskRunner.execute(task, mediaUrl);
				} catch (Exception e) {
					// A failure to start the media download is reported and then posted to the
					// listener as UNSPECIFIED.
					ErrorReporter.reportFailure(AdError.UNSPECIFIED.toString(), e);
					loader.handler.post(new UnspecifiedErrorNotifier(loader));
				}
			}
		}
	}
}
