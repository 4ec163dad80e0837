/*
 * Drives AdPlayer as an app would, with VAST XML built by LocalAdServer and the media and tracking
 * URLs served by the test server, and checks the listener events recorded in heard. The cases
 * cover choosing one media file to download, following a wrapper to its inline ad, and the checks
 * that stop a load before any request. They also cover the error each bad response maps to, and QA
 * tracking across a dismiss and a reload.
 */
package jp.obnotia.vamp.player;

import static jp.obnotia.vamp.example.LocalAdServer.mediaFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.HashMap;

import jp.obnotia.vamp.example.LocalAdServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Loading ads through AdPlayer, as an app calls it. */
public class AdPlayerTest extends VampTestBase {
    @Test
    public void inlineAdDownloadsTheSupportedMediaClosestToTheScreenAndIsReady() throws Exception {
        // webm is not played; of the two mp4s, 320x480 is near the 320x470 screen, 1920x1080 is not.
        // An empty Impression is passed over.
        AdPlayer player = load(server.inline(mediaFile("video/webm", 320, 480, server.url("/ad.webm"))
                + mediaFile("video/mp4", 1920, 1080, server.url("/big.mp4"))
                + mediaFile("video/mp4", 320, 480, server.url("/media.mp4"))).replace("<Impression>", "<Impression/><Impression>"), "onShow");
        assertTrue(player.isAdReady());
        assertTrue(server.requested("/media.mp4"));
        assertFalse(server.requested("/ad.webm") || server.requested("/big.mp4"));
    }

    @Test
    public void wrapperFetchesTheInnerVastWithThePackageNameAndKeepsItsImpression() throws Exception {
        server.put("/inline.xml", server.inline());
        AdPlayer player = load(LocalAdServer.wrapper(server.url("/inline.xml?zone=1")).replace("<VASTAdTagURI>",
                "<Impression>" + server.url("/track/wrapper") + "</Impression><VASTAdTagURI>"), "onShow");
        assertTrue(player.isAdReady());
        // The zone query is kept and the package name is joined with '&', so /inline.xml?zone=1
        // becomes /inline.xml?zone=1&pkg=jp.brinobex.Anokure.
        assertTrue(server.requests.toString(), server.requests.contains("/inline.xml?zone=1&pkg=jp.brinobex.Anokure"));
        // Impressions are merged, the wrapper's first and then the inline ad's.
        assertEquals("[" + server.url("/track/wrapper") + ", " + server.url("/track/impression") + "]",
                showAd(player).getImpressions().toString());
    }

    @Test
    public void missingPermissionNoNetworkAndFinishedActivityFailTheLoad() throws Exception {
        // Each cause is set, checked and undone before the next, so every load meets only one.
        shadowOf(app).denyPermissions("android.permission.ACCESS_NETWORK_STATE");
        load(server.inline(), "onError(SETTING_ERROR)");
        shadowOf(app).grantPermissions("android.permission.ACCESS_NETWORK_STATE");

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        load(server.inline(), "onError(NEED_CONNECTION)");
        shadowOf(cm).setActiveNetworkInfo(network);

        // Finishing the activity comes last because it is not undone.
        host.finish();
        load(server.inline(), "onError(UNKNOWN)");
        // None of the three loads reached the server.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void noAdAndBadResponsesReachTheListener() throws Exception {
        load(LocalAdServer.NO_AD, "onError(NO_AD)");
        // Truncated XML is a server error, as are an ad with no media and a wrapper whose target
        // is not served.
        load("<VAST><Ad>", "onError(SERVER_ERROR)");
        // heard is cleared before each load that expects SERVER_ERROR again, so the earlier one
        // cannot count.
        heard.clear();
        load(server.inline(""), "onError(SERVER_ERROR)"); // an ad with no media
        heard.clear();
        load(LocalAdServer.wrapper(server.url("/missing.xml")), "onError(SERVER_ERROR)");
        assertTrue(server.requested("/missing.xml"));
        assertFalse(heard.contains("onShow"));
    }

    @Test
    public void failedMediaDownloadsMapToAdError() throws Exception {
        // A media URL the server was never given maps to FILE_NOT_FOUND, while a 503 with an empty
        // body maps to SERVER_ERROR.
        load(server.inline(mediaFile("video/mp4", 320, 480, server.url("/gone.mp4"))), "onError(FILE_NOT_FOUND)");
        server.put("/broken.mp4", 503, new byte[0]);
        load(server.inline(mediaFile("video/mp4", 320, 480, server.url("/broken.mp4"))), "onError(SERVER_ERROR)");
        assertFalse(heard.contains("onShow"));
    }

    @Test
    public void qaTrackingLogsTheMediaUrlAndDismissAllowsANewLoad() throws Exception {
        AdPlayer player = newPlayer();
        HashMap<String, String> params = new HashMap<>();
        params.put("zone", "7");
        // The params are added to each QA line as key=value after the URL.
        player.setTracking("QA", params, true);
        player.loadAd(server.inline(), server.url("/lp"));
        await("onShow");
        // The media URL is percent-encoded, ':' as %3A and '/' as %2F, and &zone=7 follows it.
        assertEquals("[QA][MOVIE]url=" + server.url("/media.mp4").replace(":", "%3A").replace("/", "%2F") + "&zone=7",
                ShadowLog.getLogsForTag("QA").get(0).msg);

        player.loadAd(server.inline(), server.url("/lp")); // already loaded: ignored
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing clears the loaded ad, which lets the next loadAd run.
        player.dismissAd();
        assertFalse(player.isAdReady());
        heard.clear();
        player.loadAd(server.inline(), server.url("/lp"));
        await("onShow");
        // Two QA lines in total, so the ignored load logged nothing.
        assertEquals(2, ShadowLog.getLogsForTag("QA").size());
    }
}
