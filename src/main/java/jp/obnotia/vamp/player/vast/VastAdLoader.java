/*
 * Loads a VAST ad, prepares it for playback and relays player events. Each response enters through
 * parseVastResponse. A wrapper document adds its tracking data to the shared AdContent and fetches
 * the URL in its first VASTAdTagURI. An inline document is parsed into media files and companions;
 * the media file and companion that best fit the screen are chosen, and CacheStarter is posted to
 * cache them. startPlayer then launches the player activity with the collected ad. The
 * AdEventListener methods repost each event on the handler, so the listener hears it on the
 * handler's thread and only if it is still set.
 */
package jp.obnotia.vamp.player.vast;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jp.obnotia.vamp.VampLogger;
import jp.obnotia.vamp.report.ErrorReporter;
import jp.obnotia.vamp.player.AdError;
import jp.obnotia.vamp.player.VAMPPlayerActivity;
import jp.obnotia.vamp.player.content.AdContent;
import jp.obnotia.vamp.player.content.CompanionAd;
import jp.obnotia.vamp.player.content.MediaFile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class VastAdLoader implements AdEventListener {
	/** Supported mime-type */
	private static final List SUPPORTED_MIME_TYPES = Arrays.asList("video/mp4", "video/3gpp");

	/**
	 * Package-private so that CacheStarter, the download callbacks and CacheAvailability can use
	 * it; listener, handler and ad are shared the same way.
	 */
	Activity activity;
	AdEventListener listener;
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that creates
	 * this loader, and that thread must have a looper. Every event sent to the listener goes
	 * through it.
	 */
	Handler handler = new Handler();
	/**
	 * Null until the first response is parsed, and null again after release().
	 */
	AdContent ad;
	private AdSettings adSettings;
	/**
	 * The VAST download in progress; it is cancelled as soon as any response reaches
	 * parseVastResponse.
	 */
	private VastDownloader downloadTask;

	/** Select first clickThroughUrl */
	private String clickThroughUrl = null;

	/**
	 * Drawn once per loader; it keys the session and is passed to the player activity.
	 */
	private long broadcastId;
	private ActionSender session;

    public VastAdLoader(Activity activity) {
        this.activity = activity;
        this.broadcastId = newBroadcastId();
    }

    /**
     * Random.nextLong can return zero or a negative value, so draws repeat until one is positive;
     * about half of all draws are rejected.
     */
    private static long newBroadcastId() {
        final Random random = new Random();
        long broadcastId;
        do {
            broadcastId = random.nextLong();
        } while (broadcastId <= 0);
        return broadcastId;
    }

	/**
	 * Scores how far a width and height are from the screen, where a lower score is better and 0
	 * is an exact match. Both terms take the log of a ratio to the screen, so twice as wide or
	 * half as wide cost the same aspect penalty. The area term is also multiplied by the squared
	 * area ratio, which punishes files larger than the screen far more than smaller ones.
	 */
	private double calcFitScore(int width, int height)
	{
		final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		final double optimalResolution = metrics.widthPixels * metrics.heightPixels;
		final double resolution = width * height;
		final double proportionalDiff = resolution / optimalResolution;
		final double aspectRatio = (double)width / height;
		final double aspectRatioDiff = aspectRatio / ((double) metrics.widthPixels / metrics.heightPixels);

		final double aspectRatioCoeff = Math.log(aspectRatioDiff);
		final double resolutionCoeff = Math.log(proportionalDiff);

// On a 1080x1920 screen, a 1920x1080 video has area ratio 1 and aspect ratio 3.16, which gives
// 30*ln 3.16 ≈ 34.5. A 540x960 video has an aspect term of 0 and area ratio 0.25, which gives
// 70*0.0625*1.386 ≈ 6.1. A 2160x3840 video has area ratio 4, which gives 70*16*1.386 ≈ 1552.
double fit = 30.0 * Math.abs(aspectRatioCoeff) + 70.0 * Math.pow(proportionalDiff, 2.0) * Math.abs(resolutionCoeff);
return fit;
	}

	/**
	 * Only files with a supported MIME type and a positive width and height are scored, and the
	 * strict < keeps the earliest of equal scores. When none qualifies, the first media file of
	 * the loader's ad is used whatever its type. The result is null only when that list is missing
	 * or empty.
	 */
	private MediaFile selectBestMediaFile(List files)
	{
		MediaFile bestFile = null;
		double bestScore = Double.POSITIVE_INFINITY;

		for (Iterator it = files.iterator(); it.hasNext();) {
			MediaFile file = (MediaFile) it.next();
			String contentType = file.getType();
			String urlString = file.getUrl().toString();
			if (SUPPORTED_MIME_TYPES.contains(contentType) && urlString != null) {
				int width = file.getWidth();
				int height = file.getHeight();
				if (width > 0 && height > 0) {
					double score = this.calcFitScore(width, height);
					if (score < bestScore) {
						bestFile = file;
						bestScore = score;
					}
				}
			}
		}
		if (bestFile == null && ad != null && ad.getMediaFiles() != null && !ad.getMediaFiles().isEmpty()) {
			bestFile = (MediaFile) ad.getMediaFiles().get(0);
		}
		return bestFile;
	}

	/**
	 * Passes the URL through VampLogger.appendParams and starts a new download whose result comes
	 * back through a fresh CacheAvailability. A malformed URL is only logged, and no listener
	 * event follows from it.
	 */
	private void requestVast(URL url) {
		try {
			url = VampLogger.appendParams(activity, url);
			CacheAvailability availability = new CacheAvailability(this);
			downloadTask = new VastDownloader(url, availability);
			TaskRunner.execute(downloadTask, "");
		} catch (MalformedURLException e) {
			VampLogger.error(e.getMessage());
		}
	}

	/** Parse AdVideo and acquire AdContent */
	void parseVastResponse(Map headers, String xmlString) {
		if (downloadTask != null) {
			downloadTask.cancel(true);
		}

		// The response a wrapper points at adds to the wrapper's ad, which keeps its impressions and tracking.
		if (ad == null) {
			ad = new AdContent();
		}
		// Settings are rebuilt for every response, so in a wrapper chain the headers of the last
		// response parsed decide them.
		adSettings = new AdSettings();
		final Document document;
		try {
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			final DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(new ByteArrayInputStream(xmlString.getBytes("utf-8")));

			// parse extended information
			if (headers != null) {
				// Sound
				if (headers.containsKey("X-AdVideo-Soundenabled")) {
					String soundenabled;
					try {
						// Each header value is a list and only its first element is read; sound is
						// enabled only for the exact value '1'.
						soundenabled = (String) ((List) headers.get("X-AdVideo-Soundenabled")).get(0);
						boolean isSoundEnabled = soundenabled.equals("1");
						adSettings.setSoundEnabled(isSoundEnabled);
					} catch (Exception ignore) {
						ErrorReporter.report(AdError.SERVER_ERROR.toString(), ignore);
					}
				}

				// Skip offset
				if (headers.containsKey("X-AdVideo-Skipoffset")) {
					String skipoffsetText;
					int skipoffset;
					try {
						skipoffsetText = (String) ((List) headers.get("X-AdVideo-Skipoffset")).get(0);
						skipoffset = Integer.valueOf(skipoffsetText).intValue();
					} catch (Exception ignore) {
						ErrorReporter.report(AdError.SERVER_ERROR.toString(), ignore);
					}
				}

				// Error Url
				if (headers.containsKey("X-Errorurl")) {
					String errorUrlString;
					try {
						errorUrlString = (String) ((List) headers.get("X-Errorurl")).get(0);
						URL errorUrl = new URL(errorUrlString);
					} catch (Exception ignore) {
						ErrorReporter.report(AdError.SERVER_ERROR.toString(), ignore);
					}
				}

				// Refresh time
				if (headers.containsKey("X-Refreshtime")) {
					String refreshtimeText;
					int refreshtime;
					try {
						refreshtimeText = (String) ((List) headers.get("X-Refreshtime")).get(0);
						refreshtime = Integer.valueOf(refreshtimeText).intValue();
					} catch (Exception ignore) {
						ErrorReporter.report(AdError.SERVER_ERROR.toString(), ignore);
					}
				}
			}

			// Search for a wrapper ad tag URI
			final NodeList uriList = document.getElementsByTagName("VASTAdTagURI");

			// Wrapper is found
			if (uriList.getLength() > 0) {
				// Impression
				this.parseImpressions(document);

				// ErrorUrls
				this.parseErrorUrls(document);

				// ClickTracking
				this.parseTracking(document);

				// parse other extensions
				this.parseExtensions(document);

				// Only the first VASTAdTagURI is followed, and a wrapper document is never parsed
				// as inline content. A URL that fails here ends up as SERVER_ERROR through the
				// catch below.
				String adTagUrl = uriList.item(0).getTextContent().trim();
				final URL vastUrl = new URL(adTagUrl);
				requestVast(vastUrl);
			} else {
				// 广告内容
				parseInLineAd(document);
			}
		} catch (Exception ignore) {
			// Any parse failure not caught earlier reaches the listener as SERVER_ERROR, called
			// directly rather than posted.
			VampLogger.error(ignore.getMessage());

			if (listener != null) {
				listener.onAdError(AdError.SERVER_ERROR);
			}
		}
	}

	/**
	 * Reads only the first Ad, InLine, Creative and Linear element. A VAST document with no Ad
	 * reports NO_AD. A missing VAST, InLine, Creative or Linear element, a malformed MediaFile
	 * URL, or no media file at all throws, and the catch at the end reports it as SERVER_ERROR.
	 */
	private void parseInLineAd(Document document) {
		if (document != null) {
			try {
				NodeList vastList = document.getElementsByTagName("VAST");
				Element vastElement = (Element) vastList.item(0);
				String version = vastElement.getAttribute("version");
				NodeList adList = vastElement.getElementsByTagName("Ad");
				Element adElement = (Element) adList.item(0);

				if (adElement == null) {
					// no ad item received.
					VampLogger.info(AdError.NO_AD.toString());

					if (listener != null) {
						listener.onAdError(AdError.NO_AD);
					}
					return;
				}
				String adId = adElement.getAttribute("id");
				NodeList inLineList = adElement.getElementsByTagName("InLine");
				Element inLineElement = (Element) inLineList.item(0);

				Element adSystemElement = (Element) inLineElement.getElementsByTagName("AdSystem").item(0);
				String adSystem = null;
				if (adSystemElement != null) {
					adSystem = adSystemElement.getTextContent().trim();
				}

				Element titleElement = (Element) inLineElement.getElementsByTagName("AdTitle").item(0);
				String title = null;
				if (titleElement != null) {
					title = titleElement.getTextContent().trim();
				}

				Element descriptionElement = (Element) inLineElement.getElementsByTagName("Description").item(0);
				String description = null;
				if (descriptionElement != null) {
					description = descriptionElement.getTextContent().trim();
				}

				Element advertiserElement = (Element) inLineElement.getElementsByTagName("Advertiser").item(0);
				String advertiser = null;
				if (advertiserElement != null) {
					advertiser = advertiserElement.getTextContent().trim();
				}

				NodeList creativeList = inLineElement.getElementsByTagName("Creative");
				Element creativeElement = (Element) creativeList.item(0);
				String creativeId = creativeElement.getAttribute("id");

				NodeList linearList = creativeElement.getElementsByTagName("Linear");
				Element linearElement = (Element) linearList.item(0);

				String skipoffset = linearElement.getAttribute("skipoffset");

				Element durationElement = (Element) linearElement.getElementsByTagName("Duration").item(0);
				String duration = null;
				if (durationElement != null) {
					duration = durationElement.getTextContent().trim();
				}

				Element clickThroughElement = (Element) linearElement.getElementsByTagName("ClickThrough").item(0);
				if (clickThroughElement != null) {
					String clickThroughText = clickThroughElement.getTextContent().trim();
					ad.setClickThrough(clickThroughText);
				}

				NodeList mediaFilesList = linearElement.getElementsByTagName("MediaFile");
				for (int i = 0; i < mediaFilesList.getLength(); i++) {
					Element mediaFileElement = (Element) mediaFilesList.item(i);
					if (mediaFileElement != null) {
						MediaFile mediaFile = new MediaFile();
						String delivery = mediaFileElement.getAttribute("delivery");
						mediaFile.setType(mediaFileElement.getAttribute("type"));
						try {
							int bitrate = Integer.parseInt(mediaFileElement.getAttribute("bitrate"));
						} catch (NumberFormatException e) {
							VampLogger.warn(e.getMessage());
						}
						try {
							// A missing or non-numeric width or height is logged and not set on
							// the file. The file is still added, and selection skips files whose
							// size is not positive.
							mediaFile.setWidth(Integer.valueOf(mediaFileElement.getAttribute("width")).intValue());
						} catch (NumberFormatException e) {
							VampLogger.warn(e.getMessage());
						}
						try {
							mediaFile.setHeight(Integer.valueOf(mediaFileElement.getAttribute("height")).intValue());
						} catch (NumberFormatException e) {
							VampLogger.warn(e.getMessage());
						}
						mediaFile.setUrl(new URL(mediaFileElement.getTextContent().trim()));

						ad.getMediaFiles().add(mediaFile);
					}
				}

				NodeList companionsList = inLineElement.getElementsByTagName("CompanionAds");
				if (companionsList != null) {
					Element companionAdsElement = (Element) companionsList.item(0);
					if (companionAdsElement != null) {
						NodeList companionList = companionAdsElement.getElementsByTagName("Companion");
						for (int i = 0; i < companionList.getLength(); i++) {
							Element coElement = (Element) companionList.item(i);
							if (coElement != null) {
								CompanionAd coContent = new CompanionAd();
								// Only companions that report themselves valid after parsing are
								// kept.
								coContent.parse(coElement);
								if (coContent.isValid()) {
									ad.getCompanions().add(coContent);
								}
							}
						}
					}
				}

				// Impression
				this.parseImpressions(document);

				// ErrorUrls
				this.parseErrorUrls(document);

				// ClickTracking
				this.parseTracking(document);

				// parse other extensions
				this.parseExtensions(document);

				String logString = this.toString() + ": Ad request is running...";
				VampLogger.info(logString);

				// Companion selection has to come after parseExtensions, because extensions can
				// add end-card companions.
				selectCompanion(ad);

				// This is null only when the ad has no media files, which throws on the next line
				// and ends as SERVER_ERROR.
				MediaFile originalMediaFile = selectBestMediaFile(ad.getMediaFiles());
				String mediaUrl = originalMediaFile.getUrl().toString();
				ad.setMediaUrl(mediaUrl);

				// prepare media and end card
				cacheMedia(ad);
				// The cacheMedia call above finds the file only if the cache was opened earlier.
				// CacheStarter checks again after opening the cache and downloads whatever is
				// missing.
				handler.post(new CacheStarter(this));
			} catch (Exception e) {
				ErrorReporter.reportFailure(AdError.SERVER_ERROR.toString(), e);

				if (listener != null) {
					listener.onAdError(AdError.SERVER_ERROR);
				}
			}
		}
	}

	/**
	 * Returns true and stores the cached file path on the ad when the end card's resource is
	 * already in the disk cache. Returns false when there is no end card, no resource URL or no
	 * cache entry.
	 */
	static boolean cacheEndCard(AdContent ad) {
		CompanionAd endCard = ad.getEndCard();
		if (endCard != null) {
			String endCardUrl = endCard.getResourceUrl();
			if (endCardUrl != null && endCardUrl.length() > 0) {
				if (CacheAvailability.containsCached(endCardUrl, ad.getBroadcastId())) {
					String cachedPath = CacheAvailability.getCachedPath(endCardUrl, ad.getBroadcastId());
					ad.setEndCardPath(cachedPath);

					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Collects every Impression element anywhere in the document. Text that is not a valid URL,
	 * empty text included, is reported and skipped.
	 */
	private void parseImpressions(Document document) {
		final NodeList impressionList = document.getElementsByTagName("Impression");
		for (int index = 0; index < impressionList.getLength(); index++) {
			final Node impression = impressionList.item(index);
			try {
				final String impressionString = impression.getTextContent().trim();
				final URL impressionUrl = new URL(impressionString);
				ad.getImpressions().add(impressionUrl);
			} catch (MalformedURLException e) {
				ErrorReporter.reportFailure(AdError.UNSPECIFIED.toString(), e);
			}
		}
	}

	/**
	 * Sets the ad's media path when its media URL is cached; a closed cache or any failed lookup
	 * counts as not cached.
	 */
	static boolean cacheMedia(AdContent ad) {
		boolean isCached = false;
		String mediaUrl = ad.getMediaUrl();
		if (CacheAvailability.containsCached(mediaUrl, ad.getBroadcastId())) {
			String cachedPath = CacheAvailability.getCachedPath(mediaUrl, ad.getBroadcastId());
			ad.setMediaPath(cachedPath);
			isCached = true;
		}
		return isCached;
	}

	/**
	 * A companion marked preferred is taken at once and ends the scan, even if an earlier one
	 * scored better. Otherwise the lowest fit score among companions with a positive size wins,
	 * and the first companion is the fallback. The winner becomes the end card, which can be null.
	 */
	private void selectCompanion(AdContent ad)
	{
		CompanionAd bestCompanion = null;
		double bestScore = Double.POSITIVE_INFINITY;

		for (Iterator it = ad.getCompanions().iterator(); it.hasNext();) {
			CompanionAd companion = (CompanionAd) it.next();
			if (companion.isPreferred()) {
				bestCompanion = companion;
				break;
			}

			int width = companion.getWidth();
			int height = companion.getHeight();

			if (width > 0 && height > 0) {
				double score = this.calcFitScore(width, height);
				if (score < bestScore) {
					bestCompanion = companion;
					bestScore = score;
				}

			}
		}

		if (bestCompanion == null && this.ad != null && this.ad.getCompanions() != null && !this.ad.getCompanions().isEmpty()) {
			bestCompanion = (CompanionAd) this.ad.getCompanions().get(0);
		}

		// set companion to ad
		if (bestCompanion != null) {
			// A landing-page URL becomes the loader's click-through URL only if none is set yet.
			// Without one, a companion that has both a resource and its own click-through replaces
			// the ad's click-through.
			String clickThrough = bestCompanion.getClickThroughUrl();
			String lpUrl = bestCompanion.getLpUrl();
			String resourceUrl = bestCompanion.getResourceUrl();

			// correct clickThrough url
			if (lpUrl != null && lpUrl.length() > 0) {
				setClickThroughUrl(lpUrl, false);
			} else if (resourceUrl != null && resourceUrl.length() > 0 && clickThrough != null && clickThrough.length() > 0) {
				this.ad.setClickThrough(clickThrough);
			}
		}

		// set endCard companion to ad
		ad.setEndCard(bestCompanion);
	}

	/** Parse Errors */
	private void parseErrorUrls(Document document) {
		// Collects every Error element in the document; invalid URLs are reported and skipped.
		final NodeList errorList = document.getElementsByTagName("Error");
		for (int index = 0; index < errorList.getLength(); index++) {
			final Node error = errorList.item(index);
			try {
				final String errorUrlString = error.getTextContent().trim();
				final URL errorUrl = new URL(errorUrlString);
				ad.getErrorUrls().add(errorUrl);
			} catch (MalformedURLException e) {
				ErrorReporter.reportFailure(AdError.UNSPECIFIED.toString(), e);
			}
		}
	}

	/** Parse Tracking */
	private void parseTracking(Document document)
	{
		// ClickTracking
		final NodeList clickList = document.getElementsByTagName("ClickTracking");
		// Empty ClickTracking text is skipped silently; other invalid text is reported.
		for (int index = 0; index < clickList.getLength(); index++) {
			final Node clickTracking = clickList.item(index);
			try {
				String trackingUrlString = clickTracking.getTextContent().trim();
				if (trackingUrlString != null && trackingUrlString.length() > 0) {
					final URL trackingUrl = new URL(trackingUrlString);
					ad.getClickTrackings().add(trackingUrl);
				}
			} catch (MalformedURLException e) {
				ErrorReporter.reportFailure(AdError.UNSPECIFIED.toString(), e);
			}
		}

		// Tracking
		final NodeList trackingList = document.getElementsByTagName("Tracking");
		// 'progress' events are stored with their offset attribute, which is '' when absent
		// because DOM getAttribute returns that. Every other event is grouped under its event
		// name. Its list is created before the URL is checked, so an event whose text is empty or
		// invalid still appears with an empty list.
		for (int index = 0; index < trackingList.getLength(); index++) {
			final Element trackingElement = (Element) trackingList.item(index);
			final String type = trackingElement.getAttribute("event");
			if ("progress".equals(type)) {
				try {
					String trackingUrlString = trackingElement.getTextContent().trim();
					if (trackingUrlString != null && trackingUrlString.length() > 0) {
						final URL trackingUrl = new URL(trackingUrlString);

						final String offset = trackingElement.getAttribute("offset");
						ad.getProgressTrackings().add(new AdContent.ProgressTracking(offset, trackingUrl));
					}
				} catch (MalformedURLException e) {
					ErrorReporter.reportFailure(AdError.UNSPECIFIED.toString(), e);
				}
			} else {
				ArrayList urls = (ArrayList) ad.getTrackings().get(type);
				if (urls == null) {
					urls = new ArrayList();
					ad.getTrackings().put(type, urls);
				}
				try {
					String trackingUrlString = trackingElement.getTextContent().trim();
					if (trackingUrlString != null && trackingUrlString.length() > 0) {
						final URL trackingUrl = new URL(trackingUrlString);
						((ArrayList) ad.getTrackings().get(type)).add(trackingUrl);
					}
				} catch (MalformedURLException e) {
					ErrorReporter.reportFailure(AdError.UNSPECIFIED.toString(), e);
				}
			}
		}
	}

	/** Parse apv_extension and ADG extensions */
	private void parseExtensions(Document document)
	{
		final NodeList extensionList = document.getElementsByTagName("Extension");
		Element extensionElement = null;

		// When several Extensions have the type apv_extension, the last one is used.
		for (int index = 0; index < extensionList.getLength(); index++) {
			final Element element = (Element) extensionList.item(index);
			String extensionType = element.getAttribute("type");
			if (extensionType.equals("apv_extension")) {
				extensionElement = element;
			}
		}

		if (extensionElement != null) {
			String value = null;

			NodeList interactionList = extensionElement.getElementsByTagName("Interaction");

			for (int interactionIndex = 0; interactionIndex < interactionList.getLength(); interactionIndex++) {
				try {
					Element interactionElement = (Element) interactionList.item(interactionIndex);
					String type = interactionElement.getAttribute("type");
					switch (type) {
						case "adtitle":
							value = interactionElement.getAttribute("enabled");
							if (value != null) {
								if (value.equals("true")) {
								} else {
								}
							}
							break;
						case "loop":
							value = interactionElement.getAttribute("enabled");
							if (value != null) {
								if (value.equals("true")) {
								} else {
								}
							}
							break;
						case "autoredirect":
							value = interactionElement.getAttribute("enabled");
							if (value != null) {
								if (value.equals("true")) {
								} else {
								}
							}
							break;
						case "fullscreen":
							value = interactionElement.getAttribute("enabled");
							if (value != null) {
								if (value.equals("true")) {
								} else {
								}
							}
							break;
						// Link text arrives URL-encoded and is decoded as UTF-8 before it is
						// stored; a bad escape throws, and the catch below reports it.
						case "linktext":
							value = interactionElement.getTextContent().trim();
							if (value != null) {
								// decode value
								String decoded = URLDecoder.decode(value, "UTF-8");
								ad.setLinkText(decoded);
							}
							break;
					}
				} catch (Exception e) {
					ErrorReporter.reportFailure(AdError.UNSPECIFIED.toString(), e);
				}
			}

			NodeList resourceList = extensionElement.getElementsByTagName("Resource");
			for (int resourceIndex = 0; resourceIndex < resourceList.getLength(); resourceIndex++) {
				try {
					Element resourceElement = (Element) resourceList.item(resourceIndex);
					String type = resourceElement.getAttribute("type");
					switch (type) {
						// An end-credit image becomes one more companion and competes with the
						// others in selectCompanion.
						case "end_credit_image":
							value = resourceElement.getTextContent().trim();
							CompanionAd companion = new CompanionAd();
							companion.setResourceUrl(value);
							if (companion.isValid()) {
								ad.getCompanions().add(companion);
							}
							break;
						case "digest":
							value = resourceElement.getTextContent().trim();
							break;
					}
				} catch (Exception e) {
					ErrorReporter.reportFailure(AdError.UNSPECIFIED.toString(), e);
				}
			}
		}

		Element adgExtensionElement = null;
		// The last Extension with service 'adg' and type 'apc' is used.
		for (int index = 0; index < extensionList.getLength(); index++) {
			final Element element = (Element) extensionList.item(index);
			String extensionService = element.getAttribute("service");
			String extensionType = element.getAttribute("type");

			if ("adg".equals(extensionService) && "apc".equals(extensionType)) {
				adgExtensionElement = element;
			}
		}

		if (adgExtensionElement != null) {
			final String adnw = adgExtensionElement.getAttribute("adnw");
			VampLogger.info("adg-apc-adnw=" + adnw);
			// Only the first EndCard and the first LPURL element are read, and either may be null
			// when absent. The companion built from them is kept only if it is valid.
			NodeList endCardList = adgExtensionElement.getElementsByTagName("EndCard");
			String resourceUrl = null;
			if (endCardList != null && endCardList.getLength() > 0) {
				Element endCardAdElement = (Element) endCardList.item(0);
				if (endCardAdElement != null) {
					resourceUrl = endCardAdElement.getTextContent().trim();
				}
			}

			NodeList lpUrList = adgExtensionElement.getElementsByTagName("LPURL");
			String lpUrl = null;
			if (lpUrList != null && lpUrList.getLength() > 0) {
				Element lpUrlElement = (Element) lpUrList.item(0);
				if (lpUrlElement != null) {
					lpUrl = lpUrlElement.getTextContent().trim();
				}
			}

			CompanionAd companion = new CompanionAd();
			companion.setResourceUrls(resourceUrl, lpUrl);
			if (companion.isValid()) {
				ad.getCompanions().add(companion);
			}
		}
	}

	// stop and release session
	private void releaseSession() {
		// Stops the session and clears the field, so a repeated call does nothing.
		if (session != null) {
			session.stop();
			session = null;
		}
	}

	/**
	 * Replaces any running session with a new one tied to this loader and its broadcast id. It
	 * then launches VAMPPlayerActivity with the ad, its settings and the chosen click-through URL
	 * in an AdConfiguration. ad and adSettings are read as they are, and both are null until a
	 * response has been parsed and again after release().
	 */
	public final void startPlayer() {
		// stop previous session if exists.
		releaseSession();
		session = new ActionSender(this, broadcastId);
		// create and start session
		session.start(activity);

		// start VAMPPlayerActivity
		Intent intent = new Intent(activity, VAMPPlayerActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		AdConfiguration adConfig = new AdConfiguration(ad, adSettings, clickThroughUrl);
		intent.putExtra("jp.obnotia.vamp.player.AdConfigurationKey", adConfig);
		intent.putExtra("jp.obnotia.vamp.player.AdBroadcastIdentifier", broadcastId);
		// FLAG_ACTIVITY_NO_USER_ACTION stops this launch from counting as a user action, so the
		// current activity does not receive onUserLeaveHint.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		activity.startActivity(intent);
	}

	/**
	 * Left empty because readiness reaches the listener through PlayerReadyNotifier and
	 * MediaDownloadCallback.
	 */
	@Override
	public final void onPlayerReady() {
	}

	@Override
	public final void onPlaybackStarted() {
		// Like the other relays, this posts the event to the handler and reads the listener only
		// when it runs, so a listener cleared by release() in the meantime gets nothing.
		handler.post(new Runnable() {
			@Override
			public final void run() {
				if (listener != null) {
					listener.onPlaybackStarted();
				}
			}
		});
	}

	@Override
	public final void onClickAction(final String targetUrl) {
		// CacheStarter also calls this to forward the media URL before the media download starts.
		handler.post(new Runnable() {
			@Override
			public final void run() {
				if (listener != null) {
					listener.onClickAction(targetUrl);
				}
			}
		});
	}

	/**
	 * Without force, only an empty value gets filled, so the first non-empty URL stays; force
	 * overwrites it.
	 */
	public final void setClickThroughUrl(String url, boolean force) {
		if (force || this.clickThroughUrl == null || this.clickThroughUrl.length() <= 0) {
			this.clickThroughUrl = url;
		}
	}

	public final void setListener(AdEventListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onAdError(final AdError error) {
		handler.post(new Runnable() {
			@Override
			public final void run() {
				if (listener != null) {
					listener.onAdError(error);
				}
			}
		});
	}

	@Override
	public final void onAdFinished(final boolean endOfAd) {
		// The session is released right away, before the posted event reaches the listener.
		handler.post(new Runnable() {
			@Override
			public final void run() {
				if (listener != null) {
					listener.onAdFinished(endOfAd);
				}
			}
		});

		// stop and release session
		releaseSession();
	}

	@Override
	public final void onCancelRequested() {
		handler.post(new Runnable() {
			@Override
			public final void run() {
				if (listener != null) {
					listener.onCancelRequested();
				}
			}
		});
	}

	/**
	 * Release objects which referenced by {@link VastAdLoader} with strong
	 * references.
	 * Call this method when you don't need {@link VastAdLoader} object any
	 * longer.
	 */
	public final void release() {
		// stop and release session
		releaseSession();

		if (ad != null) {
			ad.release();
			ad = null;
		}
		adSettings = null;
		// Clearing the listener stops events still queued on the handler from being delivered,
		// because each posted task checks it when it runs.
		listener = null;
	}

	/**
	 * Parses the given VAST XML response without response headers.
	 */
	public final void loadClickThroughUrl(String vastUrl) {
		// The string is handed to the XML parser as document text with no headers; nothing is
		// fetched here.
		parseVastResponse(null, vastUrl);
	}
}
