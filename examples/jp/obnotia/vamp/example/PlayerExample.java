package jp.obnotia.vamp.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import jp.obnotia.vamp.player.AdError;
import jp.obnotia.vamp.player.AdPlayer;
import jp.obnotia.vamp.player.PlayerListener;
import jp.obnotia.vamp.player.VAMPPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The player library as an app uses it, on Robolectric with a local ad server: two ads are loaded
 * from VAST text (one inline, one wrapper), the first is shown and played to its end, then a VAST
 * with no ad is loaded. Prints what the listeners hear. Run:
 * mvn -q test -Dtest=PlayerExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerExample {
    private final List<String> heard = new ArrayList<>();

    private PlayerListener listener(final String ad) {
        return new PlayerListener() {
            public void onShow() { hear(ad + ": onShow (ready)"); }
            public void onPause() { hear(ad + ": onPause (playback started)"); }
            public void onComplete(boolean completed) { hear(ad + ": onComplete(" + completed + ")"); }
            public void onDismiss() { hear(ad + ": onDismiss"); }
            public void onError(AdError error) { hear(ad + ": onError(" + error + ")"); }
        };
    }

    private void hear(String line) {
        System.out.println(line);
        heard.add(line);
    }

    /** Runs the app's main looper until a listener has heard the line (10 s at most). */
    private void await(String line) throws InterruptedException {
        for (int i = 0; i < 1000 && !heard.contains(line); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!heard.contains(line)) {
            throw new AssertionError("no " + line);
        }
    }

    private static VideoView findVideo(View view) {
        if (view instanceof VideoView) {
            return (VideoView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            VideoView found = findVideo(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private AdPlayer load(Activity app, String name, String vast, String landingPage) {
        AdPlayer player = new AdPlayer(app);
        player.setListener(listener(name));
        player.loadAd(vast, landingPage);
        return player;
    }

    @Test
    public void run() throws Exception {
        LocalAdServer server = new LocalAdServer();
        try {
            // The app's manifest grants these; Robolectric needs them granted by hand.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
            Activity app = Robolectric.buildActivity(Activity.class).setup().get();
            server.put("/inner.xml", server.inline());

            AdPlayer first = load(app, "ad 1", server.inline(), server.url("/lp"));
            AdPlayer second = load(app, "ad 2", LocalAdServer.wrapper(server.url("/inner.xml")), server.url("/lp"));
            await("ad 1: onShow (ready)");
            await("ad 2: onShow (ready)");
            System.out.println("ad 1 ready: " + first.isAdReady() + ", ad 2 ready: " + second.isAdReady());

            // Show the first ad: Android starts the player activity from the intent the library sends.
            first.showAd();
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            VAMPPlayerActivity player = Robolectric.buildActivity(VAMPPlayerActivity.class, intent).setup().get();
            // Robolectric's video view decodes nothing: stand in for the decoder's prepared and end events.
            ShadowVideoView video = shadowOf(findVideo(player.getWindow().getDecorView()));
            System.out.println("video: " + video.getVideoPath());
            video.getOnPreparedListener().onPrepared(new MediaPlayer());
            await("ad 1: onPause (playback started)");
            video.getOnCompletionListener().onCompletion(new MediaPlayer());
            await("ad 1: onComplete(true)");
            player.onBackPressed(); // closes the end card
            player.onBackPressed(); // closes the ad
            System.out.println("player closed: " + player.isFinishing());

            load(app, "ad 3", LocalAdServer.NO_AD, server.url("/lp"));
            await("ad 3: onError(NO_AD)");
            System.out.println("heard: " + heard);
        } finally {
            server.stop();
        }
    }
}
