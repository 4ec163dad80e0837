/*
 * Keeps one disk cache, shared through a static field, that stores downloaded media and images
 * under keys built from a URL and a broadcast id, and builds the file path that belongs to a key.
 * initCache must succeed before the other static methods do anything: until then containsCached
 * returns false, both put methods return false and getCachedPath returns null. Instances also
 * listen to the VAST downloader and hand each fetched response back to the loader for parsing on
 * the loader's handler.
 */
package jp.obnotia.vamp.player.vast;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.format.DateUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import jp.obnotia.vamp.VampLogger;
import jp.obnotia.vamp.report.ErrorReporter;
import jp.obnotia.vamp.player.AdError;

public class CacheAvailability implements VastDownloader.DownloadListener {
	/**
	 * Assigned only inside initCache, and only while it is still null, so once opened it is shared
	 * by every caller for the rest of the process.
	 */
	private static DiskCache diskCache;
	final VastAdLoader loader;

	CacheAvailability(VastAdLoader loader) {
		this.loader = loader;
	}

	/**
	 * Returns true when the cache is open, whether it opened now or on an earlier call, and false
	 * for a null context or when opening throws. The directory is a 'vampplayer' folder under the
	 * external cache directory when external storage is mounted, or under the app's internal cache
	 * directory otherwise, and its size limit comes from VampLogger.calcCacheSize.
	 */
	public static boolean initCache(Context context) {
		boolean isModuleEnabled = false;
		if (context != null) {
			if (diskCache == null) {
				File cacheDir = null;
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					cacheDir = context.getExternalCacheDir();
				}
				if (cacheDir == null) {
					cacheDir = context.getCacheDir();
				}
				String cacheDirPath = cacheDir.getPath() + File.separator + "vampplayer";
				File executeDir = new File(cacheDirPath);
				if (!executeDir.exists()) {
					executeDir.mkdir();
				}

				final long maxCacheSize = VampLogger.calcCacheSize(executeDir);

				try {
					diskCache = DiskCache.open(executeDir, 1, 1, maxCacheSize);
					isModuleEnabled = true;
				} catch (IOException e) {
					ErrorReporter.reportFailure(AdError.CACHE_SERVICE_ERROR.toString(), e);
					isModuleEnabled = false;
				}
			} else {
				isModuleEnabled = true;
			}

			// Trimming runs at most once an hour, even across launches, because the last cleanup
			// time is kept in shared preferences. With the clock at 10,000,000 ms the limit is
			// 6,400,000, so a stored 6,000,000 triggers a trim and a stored 7,000,000 does not.
			// The time is written before trimming, so a failed trim still waits a full hour before
			// the next try.
			if (diskCache != null && context != null) {
				SharedPreferences preferences = context.getSharedPreferences("VAMPPlayerSharedPreferences", Context.MODE_PRIVATE);
				long currentTimestamp = System.currentTimeMillis();
				if (preferences != null) {
					long lastCleanupTimestamp = preferences.getLong("cleanup", -1L);
					long allowableCleanupTimestamp = currentTimestamp - DateUtils.HOUR_IN_MILLIS;
					if (lastCleanupTimestamp == -1L || lastCleanupTimestamp <= allowableCleanupTimestamp) {
						SharedPreferences.Editor editor = preferences.edit();
						editor.putLong("cleanup", currentTimestamp);
						editor.commit();
						try {
							diskCache.trimToSize();
						} catch (IOException ignore) {
						}
					}
				}
			}
		}
		return isModuleEnabled;
	}

	/**
	 * Any exception while building the key or reading the entry counts as a miss.
	 */
	public static boolean containsCached(String url, String broadcastId) {
		if (diskCache == null) {
			return false;
		} else {
			try {
				String key = buildCacheKey(url, broadcastId);
				if (diskCache.get(key) != null) {
					return true;
				} else {
					return false;
				}
			} catch (Exception ignore) {
				return false;
			}
		}
	}

	/**
	 * Writes the bitmap as a JPEG at quality 82 into value 0 of the entry. The stream is closed
	 * and the cache flushed before the edit is committed. On any failure the stream is closed and
	 * the edit aborted. Returns false when the cache is not open, the bitmap is null or edit
	 * returns no editor.
	 */
	public static boolean putBitmap(String url, String broadcastId, Bitmap bitmap) {
		boolean isSaved = false;

		if (diskCache != null && bitmap != null) {
			DiskCache.CacheEditor editor = null;
			OutputStream outputStream = null;
			try {
				String cacheKey = buildCacheKey(url, broadcastId);
				editor = diskCache.edit(cacheKey);
				if (editor != null) {
					outputStream = new BufferedOutputStream(editor.newOutputStream(0));
					bitmap.compress(Bitmap.CompressFormat.JPEG, 82, outputStream);
					outputStream.flush();
					outputStream.close();
					diskCache.flush();
					editor.commit();
					isSaved = true;
				}
			} catch (Exception e) {
				ErrorReporter.report("Unable to put to DiskLruCache", e);

				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException ignore) {
					}
				}
				if (editor != null) {
					try {
						editor.abort();
					} catch (IOException ignore) {
					}
				}
			}

		}

		return isSaved;
	}

	/**
	 * Follows the same write, flush and commit sequence as putBitmap, but copies the given
	 * stream's bytes unchanged instead of encoding an image.
	 */
	public static boolean putStream(String url, String broadcastId, InputStream stream) {
		boolean isSaved = false;

		if (diskCache != null) {
			DiskCache.CacheEditor editor = null;
			OutputStream outputStream = null;
			try {
				String cacheKey = buildCacheKey(url, broadcastId);
				editor = diskCache.edit(cacheKey);
				if (editor != null) {
					outputStream = new BufferedOutputStream(editor.newOutputStream(0));
					VampLogger.copyStream(stream, outputStream);
					outputStream.flush();
					outputStream.close();
					diskCache.flush();
					editor.commit();
					isSaved = true;
				}
			} catch (Exception e) {
				ErrorReporter.report("Unable to put to DiskLruCache", e);

				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException ignore) {
					}
				}
				if (editor != null) {
					try {
						editor.abort();
					} catch (IOException ignore) {
					}
				}
			}

		}

		return isSaved;
	}

	/**
	 * Splits the key into a broadcast-id folder, a file name and an extension. For the key
	 * '42-H_mp4', where H is the hash part, the text before the first '-' gives the folder '42'
	 * and the text after the last '_' gives '.mp4', so the path is <cache dir>/42/H.0.mp4. A key
	 * with neither character stays a single file name with no extension.
	 */
	public static String getCachedPath(String url, String broadcastId) {
		if (diskCache == null) {
			// cache is not initialized
			return null;
		} else {
			String key = buildCacheKey(url, broadcastId);
			String fileId = key;
			String extension = "";

			if (key != null && key.length() > 0) {
				String uuid = "";
				int startOffset = 0;
				int offset = key.indexOf("-");
				if (offset != -1) {
					uuid = key.substring(0, offset) + File.separator;
					startOffset = offset + 1;
				}
				int endOffset = key.lastIndexOf("_");
				if (endOffset != -1) {
					extension = "." + key.substring(endOffset + 1, key.length());
				} else {
					endOffset = key.length();
				}
				fileId = uuid + key.substring(startOffset, endOffset);
			}

			String filePath = diskCache.getDirectory() + File.separator + fileId + ".0" + extension;
			return filePath;
		}
	}

	// key-A5052AA48ACC860D2F4FAA49C6CEECB0_js
	// A5052AA48ACC860D2F4FAA49C6CEECB0_js
	// key-A5052AA48ACC860D2F4FAA49
	// A5052AA48ACC860D2F4FAA49
	private static String buildCacheKey(String url, String broadcastId) {
		String uid = "";
		if (broadcastId != null && broadcastId.length() > 0) {
			uid = broadcastId + "-";
		}
		String extension = "";
		if (url != null && url.length() > 0) {
			int offset = url.lastIndexOf(".");
			if (offset != -1 && url.length() - offset <= 5) {
				extension = "_" + url.substring(offset + 1);
			}
		}

		String key = uid + HashUtil.hash(url) + extension;
		return key;
	}

	/**
	 * A failed VAST download reaches the listener as SERVER_ERROR and is called directly, not
	 * through the loader's handler.
	 */
	@Override
	public final void onError(Exception e) {
		if (loader.listener != null) {
			loader.listener.onAdError(AdError.SERVER_ERROR);
		}
	}

	/**
	 * The response is posted to the loader's handler so that parsing runs on the handler's thread.
	 */
	@Override
	public final void onLoaded(final Map headers, final String xmlString) {
		loader.handler.post(new Runnable() {
			@Override
			public final void run() {
				loader.parseVastResponse(headers, xmlString);
			}
		});
	}
}
