/*
 * Plays a second app using the points ContentProvider through the application's ContentResolver.
 * query returns the stored points as text in a value column. update writes a new value, which must
 * be XOR-encoded with the app name and then Base64-encoded. The tests cover the starting value, a
 * round trip, the clamp to 0..9999 and refusal of other paths.
 */
package jp.brinobex.GoodiaPoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Another app reads and sets the Goodia points through the provider that the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class GoodiaPointsTest {
    private static final String AUTHORITY = "content://jp.brinobex.Anokure.GoodiaPoints.provider/";
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** Sets the points as another app does: the text XOR-ed with the app's name, in Base64. */
    private int set(String path, String points) {
        // The key repeats every 7 bytes through i % key.length, so text of any length can be
        // encoded; XOR undoes itself, so the same loop recovers the text.
        byte[] b = points.getBytes(StandardCharsets.UTF_8), key = "Anokure".getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) b[i] ^= key[i % key.length];
        ContentValues values = new ContentValues();
        values.put("value", Base64.encodeToString(b, Base64.NO_WRAP));
        // update answers the number of rows changed: 1 for the points path, 0 for any other.
        return resolver.update(Uri.parse(AUTHORITY + path), values, null, null);
    }

    private String points() {
        try (Cursor c = resolver.query(Uri.parse(AUTHORITY + "goodiapoints"), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(c.getColumnIndexOrThrow("value"));
        }
    }

    @Test
    public void anotherAppReadsAndSetsThePoints() {
        // A fresh application starts at 0 points.
        assertEquals("0", points());
        assertEquals(1, set("goodiapoints", "120"));
        assertEquals("120", points());
    }

    @Test
    public void pointsStayWithin0To9999AndOtherPathsAnswerNothing() {
        set("goodiapoints", "20000");
        // 20000 is stored as 9999 and -5 as 0: out-of-range values are clamped, not refused.
        assertEquals("9999", points());
        set("goodiapoints", "-5");
        assertEquals("0", points());
        assertEquals(0, set("other", "50"));
        // An unknown path gives no cursor at all, and the refused update left the points
        // unchanged.
        assertNull(resolver.query(Uri.parse(AUTHORITY + "other"), null, null, null, null));
        assertEquals("0", points());
    }
}
