/*
 * Drives Anokure through a fixed start sequence. It binds the billing service, builds the
 * activity, sets the window size, enters five scenes, slides in the talk rectangle, shows and
 * closes an optional ad, then opens the review popup. After every step print reads the same view
 * tree and advances the shared logged index, so each report covers only that step. game must be
 * set before the first print.
 */
package jp.brinobex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import com.android.vending.billing.InAppBillingService;

import jp.brinobex.Anokure.Anokure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's start as its host and its engine run it: Robolectric launches Anokure on a device set
 * to Japanese, then the engine's calls come in. After each step it prints the ad views on screen
 * and what the game logged (its native side, and Anokure's own lines). Run:
 * mvn -q test -Dtest=GameStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class GameStart {
    /**
     * Matched by position to the overlay's children: child i is reported as ADS[i], so the overlay
     * must have at most eight children.
     */
    private static final String[] ADS = {"top", "bottom", "menu", "setting", "rest", "pop", "result", "talk"};
    private Anokure game;
    /**
     * Index of the first ShadowLog entry not yet printed; print advances it past every entry it
     * reads.
     */
    private int logged;

    @Test
    public void run() throws Exception {
        // The Play Store's billing service, bound as the device binds it
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", InAppBillingService.class.getName()),
                new InAppBillingService(RuntimeEnvironment.getApplication()));
        game = Robolectric.buildActivity(Anokure.class).setup().get();
        print("Anokure launched");
        Anokure.setWindowSize(640, 960);
        print("setWindowSize(640, 960)");
        // Indexed by scene number, e.g. scene 6 prints "menu popup"; entries 3 to 5 are empty
        // because those scenes are never entered.
        String[] scenes = {"in-game", "title", "ending", "", "", "", "menu popup", "rest"};
        for (int scene : new int[] {1, 0, 6, 7, 2}) {
            Anokure.onSceneEnter(scene);
            print("onSceneEnter(" + scene + "): " + scenes[scene]);
        }
        // The engine calls this private method through JNI.
        Method talk = Anokure.class.getDeclaredMethod("showTalkRectangle", boolean.class, boolean.class, boolean.class);
        talk.setAccessible(true);
        // The method is static, so the receiver is null.
        talk.invoke(null, true, true, false);
        // Advancing the clock by one second lets delayed main-looper tasks run, which a plain idle
        // would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        print("showTalkRectangle(true, true, false): slid in");
        Anokure.showOptionalAd(3);
        print("showOptionalAd(3)");
        // The latest dialog is the one showOptionalAd opened; dismissing it stands in for the
        // user's close.
        ShadowDialog.getLatestDialog().dismiss();
        print("the user closes the ad");
        Anokure.showReviewPopup();
        print("showReviewPopup()");
    }

    private void print(String step) {
        // Runs the queued main-looper tasks first, so the report shows the state after the step.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder out = new StringBuilder(step).append("\n  on screen:");
        ViewGroup content = game.findViewById(android.R.id.content);
        ViewGroup frame = (ViewGroup) content.getChildAt(0);
        // The overlay is taken as the frame's last child; a frame with exactly three children is
        // read as also holding the splash.
        ViewGroup overlay = (ViewGroup) frame.getChildAt(frame.getChildCount() - 1);
        if (frame.getChildCount() == 3) out.append(" splash");
        for (int i = 0; i < overlay.getChildCount(); i++) {
            if (overlay.getChildAt(i).getVisibility() == View.VISIBLE) out.append(' ').append(ADS[i]).append(kind(overlay.getChildAt(i)));
        }
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        // The house-ad banner is taken as the decor view's last child.
        View houseAd = decor.getChildAt(decor.getChildCount() - 1);
        if (houseAd.getVisibility() == View.VISIBLE) out.append(" house-ad-banner");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog still showing is reported, with all its texts joined and trimmed.
        if (dialog != null && dialog.isShowing()) out.append(" dialog[").append(text(dialog.getWindow().getDecorView()).trim()).append(']');
        StringBuilder said = new StringBuilder();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logged < logs.size(); logged++) {
            ShadowLog.LogItem item = logs.get(logged);
            // Only the native side's and Anokure's own tags are kept; other entries are skipped
            // but still counted in logged.
            if (item.tag.equals("GameNative") || item.tag.equals("Anokure")) said.append(" [").append(item.msg).append(']');
        }
        // " -" marks a step that logged nothing.
        System.out.println(out.append("\n  game logged:").append(said.length() > 0 ? said : " -"));
    }

    /** The kind of ad a placeholder view holds, e.g. "(ADG)". */
    private static String kind(View v) {
        while (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0) v = ((ViewGroup) v).getChildAt(0);
        // Follows first children down to a leaf, e.g. a frame holding a layout holding a WebView
        // gives "(WebView)".
        return "(" + v.getClass().getSimpleName() + ")";
    }

    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        String s = "";
        // Collects texts depth-first, each followed by a space; a view with neither text nor
        // children adds nothing.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += text(((ViewGroup) v).getChildAt(i));
        return s;
    }
}
