/*
 * Turns the media download result into a listener event posted on the loader's handler: ready when
 * the downloaded file is found in the cache, otherwise an ad error.
 */
package jp.obnotia.vamp.player.vast;

import jp.obnotia.vamp.VampLogger;
import jp.obnotia.vamp.player.AdError;
import jp.obnotia.vamp.player.content.AdContent;
import jp.obnotia.vamp.player.content.MediaDownloadTask;

final class MediaDownloadCallback implements MediaDownloadTask.Callback {
	final VastAdLoader loader;
	private AdContent ad;

	MediaDownloadCallback(VastAdLoader loader, AdContent ad) {
		this.loader = loader;
		this.ad = ad;
	}

	@Override
	public final void onSuccess() {
		VampLogger.info("download of media finished...");
		// Checks the cache again so that the ad's media path gets set. A download that reports
		// success but cannot be found in the cache becomes CACHE_SERVICE_ERROR.
		boolean isCached = VastAdLoader.cacheMedia(ad);
		if (isCached) {
			loader.handler.post(new Runnable() {
				@Override
				public final void run() {
					if (loader.listener != null) {
						loader.listener.onPlayerReady();
					}
				}
			});
		} else {
			loader.handler.post(new Runnable() {
				@Override
				public final void run() {
					if (loader.listener != null) {
						loader.listener.onAdError(AdError.CACHE_SERVICE_ERROR);
					}
				}
			});
		}
	}

	@Override
	public final void onFailure(AdError error) {
		VampLogger.info("download of media failed...");
		AdError adError;

		// These five errors pass through unchanged; any other value, null included, is reported as
		// NETWORK_ERROR.
		if (error == AdError.HTTP_REQUEST_TIMEOUT || error == AdError.FILE_NOT_FOUND || error == AdError.EXCEED_FILE_SIZE || error == AdError.CACHE_SERVICE_ERROR || error == AdError.SERVER_ERROR) {
			adError = error;
		} else {
			adError = AdError.NETWORK_ERROR;
		}
		loader.handler.post(new Runnable() {
			@Override
			public final void run() {
				if (loader.listener != null) {
					loader.listener.onAdError(adError);
				}
			}
		});
	}
}
