package jp.brinobex.Anokure;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.brinobex.Advertising.CheckSplSpfJson;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * What the game tests share: Anokure launched as Android launches it, ad settings changed where
 * the app keeps them, and what the ad views and the game's native side show.
 */
public abstract class GameHost {
    /** The overlay's ad views once setWindowSize has run, in the order SceneManager adds them. */
    static final List<String> ADS = Arrays.asList("top", "bottom", "menu", "setting", "rest", "pop", "result", "talk");
    protected ActivityController<Anokure> host;
    protected Anokure game;

    /** Launches Anokure, then changes the given ad settings (key, value, ...). */
    protected Anokure launch(String... settings) {
        host = Robolectric.buildActivity(Anokure.class).setup();
        game = host.get();
        settings(settings);
        idle();
        return game;
    }

    /** Changes ad settings in CheckSplSpfJson's SharedPreferences; a null value removes one. */
    protected static void settings(String... kv) {
        SharedPreferences.Editor e = RuntimeEnvironment.getApplication()
                .getSharedPreferences(CheckSplSpfJson.PREFS_NAME, Context.MODE_PRIVATE).edit();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] == null) e.remove(kv[i]); else e.putString(kv[i], kv[i + 1]);
        }
        e.commit();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static List<String> log(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) lines.add(item.msg);
        return lines;
    }

    /** The lines the game's native side logged: what the game received. */
    protected static List<String> gameLog() {
        return log("GameNative");
    }

    protected ViewGroup overlay() {
        ArrayList<View> found = new ArrayList<>();
        game.getWindow().getDecorView().findViewsWithText(found, "advertisingLayout", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return (ViewGroup) found.get(0);
    }

    protected View ad(String name) {
        return overlay().getChildAt(ADS.indexOf(name));
    }

    /** The overlay's visible ad views, e.g. "top bottom". */
    protected String visibleAds() {
        StringBuilder s = new StringBuilder();
        for (String name : ADS) {
            if (ad(name).getVisibility() == View.VISIBLE) s.append(s.length() > 0 ? " " : "").append(name);
        }
        return s.toString();
    }

    /** All the text a view shows: an ad placeholder's label. */
    protected static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    /** The label of the ad dialog on screen, which is then closed as a user closes it; null if none. */
    protected static String closeAd() {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        String label = text(d.getWindow().getDecorView());
        d.dismiss();
        idle();
        return label;
    }

    @After
    public void closeGame() {
        if (host != null && !game.isDestroyed()) host.pause().stop().destroy();
    }
}
