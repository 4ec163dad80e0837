package jp.obnotia.vamp.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.obnotia.vamp.example.LocalAdServer;
import jp.obnotia.vamp.player.content.AdContent;
import jp.obnotia.vamp.player.vast.AdConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** An app's side of the player: a host activity, a recording listener and the local ad server. */
@RunWith(RobolectricTestRunner.class)
public abstract class VampTestBase {
    protected LocalAdServer server;
    protected Application app;
    protected Activity host;
    protected final List<String> heard = new ArrayList<>();
    protected final PlayerListener listener = new PlayerListener() {
        public void onComplete(boolean completed) { heard.add("onComplete(" + completed + ")"); }
        public void onDismiss() { heard.add("onDismiss"); }
        public void onError(AdError adError) { heard.add("onError(" + adError + ")"); }
        public void onPause() { heard.add("onPause"); }
        public void onShow() { heard.add("onShow"); }
    };

    @Before
    public void startHost() throws Exception {
        server = new LocalAdServer();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected AdPlayer newPlayer() {
        AdPlayer player = new AdPlayer(host);
        player.setListener(listener);
        return player;
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    protected void await(String event) throws InterruptedException {
        try {
            await(() -> heard.contains(event));
        } catch (AssertionError e) {
            throw new AssertionError("did not hear " + event + ", heard " + heard);
        }
    }

    /** Loads the VAST text with a fresh player and waits for the event. */
    protected AdPlayer load(String vast, String event) throws InterruptedException {
        AdPlayer player = newPlayer();
        player.loadAd(vast, server.url("/lp"));
        await(event);
        return player;
    }

    /** Shows a ready ad; returns the ad content that the library's intent hands to the player activity. */
    protected AdContent showAd(AdPlayer player) {
        assertTrue(player.showAd());
        shadowOf(Looper.getMainLooper()).idle();
        return ((AdConfiguration) shadowOf(host).peekNextStartedActivity()
                .getSerializableExtra("jp.obnotia.vamp.player.AdConfigurationKey")).getContent();
    }

    /** Shows a ready ad and starts the player activity from the intent the library sent. */
    protected ActivityController<VAMPPlayerActivity> show(AdPlayer player) throws InterruptedException {
        AdContent content = showAd(player);
        await(() -> content.getEndCardPath() != null);
        // Android hands the player activity a copy of the intent: it is parcelled to the system and back.
        Parcel parcel = Parcel.obtain();
        shadowOf(host).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        ActivityController<VAMPPlayerActivity> controller = Robolectric.buildActivity(VAMPPlayerActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
