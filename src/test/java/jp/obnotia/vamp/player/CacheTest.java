/*
 * Tests the player's disk cache through the static CacheAvailability calls. The cache lives in a
 * static field shared by every test in the process, so a test may swap in its own cache by
 * reflection, and the After hook clears it so the next initCache opens it again.
 */
package jp.obnotia.vamp.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;

import jp.obnotia.vamp.player.vast.CacheAvailability;
import jp.obnotia.vamp.player.vast.DiskCache;

import org.junit.After;
import org.junit.Test;

/** The player's disk cache: entries by URL and ad, their paths, the hourly trim. */
public class CacheTest extends VampTestBase {
    /**
     * Three media URLs on the loopback address, stored and looked up below under the same ad key,
     * "ad".
     */
    private static final String A = "http://127.0.0.1/a.mp4", B = "http://127.0.0.1/b.mp4", C = "http://127.0.0.1/c.mp4";

    /** The process-wide cache the library keeps; null makes initCache open it again. */
    private static void setCache(DiskCache cache) throws Exception {
        Field field = CacheAvailability.class.getDeclaredField("diskCache");
        field.setAccessible(true);
        field.set(null, cache);
    }

    @After
    public void dropCache() throws Exception {
        setCache(null);
    }

    private static void put(String url, String ad, int size, long age) {
        assertTrue(CacheAvailability.putStream(url, ad, new ByteArrayInputStream(new byte[size])));
        // Back-dates the stored file by age milliseconds, so A is oldest, then B, then C.
        new File(CacheAvailability.getCachedPath(url, ad)).setLastModified(System.currentTimeMillis() - age);
    }

    private static int cached() {
        int count = 0;
        for (String url : new String[] {A, B, C}) {
            count += CacheAvailability.containsCached(url, "ad") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void eachAdCachesItsMediaAtItsOwnPath() throws Exception {
        String first = showAd(load(server.inline(), "onShow")).getMediaPath();
        heard.clear();
        String second = showAd(load(server.inline(), "onShow")).getMediaPath();
        // The same inline VAST loaded twice still gives two files, each holding the server's whole
        // 4096-byte video.
        assertNotEquals(first, second);
        assertEquals(4096, new File(first).length());
        assertEquals(4096, new File(second).length());
    }

    @Test
    public void trimRunsOnceAnHourAndDropsTheLeastRecentlyUsed() throws Exception {
        // A small cache for this test alone, which three 4-byte entries exceed once it trims.
        setCache(DiskCache.open(new File(app.getCacheDir(), "small"), 1, 1, 8));
        put(A, "ad", 4, 3000);
        put(B, "ad", 4, 2000);
        put(C, "ad", 4, 1000);
        assertTrue(CacheAvailability.containsCached(A, "ad")); // a read makes A the most recent
        // The first initCache trims: B, now least recent after A's read, is dropped, while A and C
        // stay.
        assertTrue(CacheAvailability.initCache(app));
        assertFalse(CacheAvailability.containsCached(B, "ad"));
        assertTrue(CacheAvailability.containsCached(C, "ad"));

        put(B, "ad", 4, 0);
        CacheAvailability.initCache(app); // within the hour: no trim
        assertEquals(3, cached());
        SharedPreferences prefs = app.getSharedPreferences("VAMPPlayerSharedPreferences", 0);
        // Puts the last cleanup one hour and 1 ms ago, so the next initCache trims and one of the
        // three entries goes.
        prefs.edit().putLong("cleanup", System.currentTimeMillis() - 3600001L).commit();
        CacheAvailability.initCache(app);
        assertEquals(2, cached());
    }
}
