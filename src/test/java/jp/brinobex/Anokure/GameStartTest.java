/*
 * Drives Anokure through Robolectric and checks what a player would see: the frame built at start,
 * the ad views that setWindowSize adds and the provider each stored setting picks, which ads each
 * scene code shows, how the talk rectangle shows and slides, and the news popup counted per
 * launch. Each test launches through GameHost and sizes the window where ad views are needed. It
 * then calls the game's static entry points and drains the main looper, so posted UI work lands
 * before the assertions. The connectivity, package manager and SharedPreferences state is set per
 * test to choose a branch.
 */
package jp.brinobex.Anokure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.socdm.d.adgeneration.ADG;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

/** The start, the window size, the scenes, the talk rectangle, the launch news. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class GameStartTest extends GameHost {

    /**
     * The overlay gets its ad views only once the game has been given a window size, here 640x960;
     * idle lets work posted to the main looper finish before the checks.
     */
    private void sized() {
        Anokure.setWindowSize(640, 960);
        idle();
    }

    private void scene(int code) {
        Anokure.onSceneEnter(code);
        idle();
    }

    /** The frame that NyokiAdGif (WebView) or GenerationGif (ADG) lays over the window. */
    private View houseAd(Class<?> kind) {
        // Only the decor view's direct children are searched. The exact-class test skips
        // FrameLayout subclasses, so a match needs a plain frame whose first child is of the
        // wanted kind; null means that house frame was never laid.
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            View c = decor.getChildAt(i);
            if (c.getClass() == FrameLayout.class && kind.isInstance(((ViewGroup) c).getChildAt(0))) return c;
        }
        return null;
    }

    @Test
    public void startLaysSplashAndOverlayAndHandsLifecycleOn() {
        launch();
        // Splash and overlay share a parent: the GL surface first, the splash showing the app name
        // second, the overlay third.
        ViewGroup frame = (ViewGroup) overlay().getParent();
        assertTrue(frame.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertEquals("Anokure", text(frame.getChildAt(1)));
        assertEquals(overlay(), frame.getChildAt(2));
        assertEquals(1, log("FiveAd").size());
        assertEquals(1, log("HeyzapAds").size());
        WebView houseAd = (WebView) ((ViewGroup) houseAd(WebView.class)).getChildAt(0);
        // a link with no host, such as mail, opens outside the house ad
        assertTrue(shadowOf(houseAd).getWebViewClient().shouldOverrideUrlLoading(houseAd, "mailto:info@example.com"));
        // Returning true keeps the WebView from loading the link itself; the link leaves as an
        // activity intent carrying the same URI.
        assertEquals("mailto:info@example.com", shadowOf(game).getNextStartedActivity().getDataString());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        // Lifecycle calls are passed on to the SDKs: create and resume by the time setup returns,
        // start, stop and pause once the activity is torn down.
        assertEquals(Arrays.asList("doOnCreate()", "doOnResume()"), log("IncentiveManager"));
        host.windowFocusChanged(true);
        // Back is swallowed, so the activity keeps running.
        game.onBackPressed();
        assertFalse(game.isFinishing());
        host.pause().stop().destroy();
        assertEquals(Arrays.asList("doOnStart()", "doOnStop()"), log("FiveHelper"));
        assertEquals(2, log("AdStir").size());
        assertTrue(log("IncentiveManager").contains("doOnPause()"));
        // Destroying the activity also ends the process, which the shadow records.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void windowSizeBuildsAdGenerationAdsAndTheFiveTalkRect() {
        launch();
        sized();
        // One child per ADS name, in the order ad() and visibleAds rely on.
        assertEquals(ADS.size(), overlay().getChildCount());
        WebView top = (WebView) ((ViewGroup) ((ViewGroup) ad("top")).getChildAt(0)).getChildAt(0);
        assertEquals("http://127.0.0.1:8080/housead/", shadowOf(top).getLastLoadedUrl());
        assertEquals("Five 20007", text(ad("talk")));
        assertEquals("bottom", visibleAds());
        host.pause().resume();
        idle();
        assertEquals("Ad Generation 10001", text(ad("bottom")));
        assertEquals("Ad Generation 10003", text(ad("menu")));
        assertEquals("Ad Generation 10007", text(ad("result")));
    }

    @Test
    public void windowSizeBuildsAdStirAndFiveBySetting() {
        // banner_type S puts an AdStir view in the bottom slot, and each rectangle_type_* set to F
        // puts a Five view in that slot, numbered 20002 to 20006 in ADS order.
        launch("banner_type", "S", "rectangle_type_menu", "F", "rectangle_type_setting", "F",
                "rectangle_type_rest", "F", "rectangle_type_pop", "F", "rectangle_type_result", "F");
        sized();
        assertEquals("AdStir ADSTIR_MEDIA_CODE #1", text(ad("bottom")));
        assertEquals("Five 20002", text(ad("menu")));
        assertEquals("Five 20003", text(ad("setting")));
        assertEquals("Five 20004", text(ad("rest")));
        assertEquals("Five 20005", text(ad("pop")));
        assertEquals("Five 20006", text(ad("result")));
    }

    @Test
    public void eachSceneShowsItsOwnAds() {
        launch();
        sized();
        // Scene 1 takes the frame from three children down to two and sends one Tenjin event.
        scene(1);
        assertEquals(2, ((ViewGroup) overlay().getParent()).getChildCount());
        assertEquals("top bottom", visibleAds());
        assertEquals(Collections.singletonList("event Anokure (key TENJIN_KEY)"), log("TenjinSDK"));
        // codes and shown are read in pairs: shown[i] is the space-joined list visibleAds must
        // return after scene codes[i], so scene 4 hides every overlay ad and scene 2 shows top and
        // result.
        int[] codes = {0, 3, 4, 5, 6, 7, 8, 9, 2};
        String[] shown = {"bottom", "bottom", "", "bottom", "menu", "rest", "setting", "pop", "top result"};
        for (int i = 0; i < codes.length; i++) {
            scene(codes[i]);
            assertEquals("scene " + codes[i], shown[i], visibleAds());
        }
        // The loop ends on code 2, which leaves the Ad Generation house frame on screen.
        assertEquals(View.VISIBLE, houseAd(ADG.class).getVisibility());
        assertEquals("Ad Generation 10002", text(houseAd(ADG.class))); // the banner is fetched
        scene(42); // a code with no branch
        assertEquals("bottom", visibleAds());
        // An unknown code falls back to the bottom banner alone and hides that house frame.
        assertEquals(View.GONE, houseAd(ADG.class).getVisibility());
    }

    @Test
    public void offlineTitleAndEndingLeaveTheHouseAdsOut() {
        launch();
        sized();
        shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Offline, scene 1 shows bottom without top, scene 2 shows result without top, and the Ad
        // Generation house frame stays hidden.
        scene(1);
        assertEquals("bottom", visibleAds());
        scene(2);
        assertEquals("result", visibleAds());
        assertEquals(View.GONE, houseAd(ADG.class).getVisibility());
    }

    private static void talk(boolean show, boolean anim) throws Exception {
        // showTalkRectangle is private and static, so it is called by reflection with a null
        // receiver; the third flag is false in every call here.
        Method m = Anokure.class.getDeclaredMethod("showTalkRectangle", boolean.class, boolean.class, boolean.class);
        m.setAccessible(true);
        m.invoke(null, show, anim, false);
        // The clock is moved 1100 ms so a slide can reach its end before the position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void talkRectangleShowsHidesAndSlides() throws Exception {
        launch();
        sized();
        View rect = ad("talk");
        // Positions scale with the screen height against a height of 960: if h were 1920, the
        // shown rectangle would sit at y 100 and the hidden one at -360.
        int h = game.getResources().getDisplayMetrics().heightPixels;
        talk(true, false);
        assertEquals(View.VISIBLE, rect.getVisibility());
        talk(false, false);
        assertEquals(View.GONE, rect.getVisibility());
        talk(true, true);
        assertEquals(View.VISIBLE, rect.getVisibility());
        assertEquals((int) (50 / 960f * h), (int) rect.getY());
        talk(false, true);
        // Hiding with animation keeps the view VISIBLE and slides it above the top edge instead of
        // setting it GONE.
        assertEquals(View.VISIBLE, rect.getVisibility());
        assertEquals((int) (-180 / 960f * h), (int) rect.getY());
    }

    private int launches() {
        // -1 means the count was never written.
        return game.getSharedPreferences("NewsPopUp", 0).getInt("LaunchCount", -1);
    }

    @Test
    public void newsType3ShowsTheHouseAdPopupFromTheThirdLaunch() {
        launch();
        // Each call counts one launch and returns true; only the third sends the popup request to
        // the native side.
        assertTrue(Anokure.initHouseAdPopup());
        assertTrue(Anokure.initHouseAdPopup());
        assertEquals(0, gameLog().size());
        assertTrue(Anokure.initHouseAdPopup());
        assertEquals(Collections.singletonList("showHouseAdPopup()"), gameLog());
        assertEquals(3, launches());
    }

    @Test
    public void houseAdOfAnInstalledAppIsNotShown() {
        PackageInfo app = new PackageInfo();
        app.packageName = "jp.brinobex.TownHouse";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        launch();
        // With that package installed, no WebView house frame is laid at start.
        assertNull(houseAd(WebView.class));
        // Presetting the count to 2 makes the next call the third launch, which here is counted
        // but sends nothing native.
        game.getSharedPreferences("NewsPopUp", 0).edit().putInt("LaunchCount", 2).commit();
        assertTrue(Anokure.initHouseAdPopup());
        assertEquals(0, gameLog().size());
        assertEquals(3, launches());
    }

    @Test
    public void newsType1ShowsTheNendStartupAdFromTheFourthLaunch() {
        launch("news_type", "1");
        // From a count of 2, the next call is launch 3 and opens no dialog; launch 4 opens the
        // nend dialog, which closeAd reads and shuts, and nothing reaches the native side.
        game.getSharedPreferences("NewsPopUp", 0).edit().putInt("LaunchCount", 2).commit();
        assertTrue(Anokure.initHouseAdPopup());
        assertNull(closeAd());
        assertTrue(Anokure.initHouseAdPopup());
        assertEquals("nend 30001", closeAd());
        assertEquals(0, gameLog().size());
    }

    @Test
    public void newsType0OrOfflineCountsNothing() {
        launch("news_type", "0");
        // Type 0 answers false, and so does type 3 without a network; neither writes the launch
        // count.
        assertFalse(Anokure.initHouseAdPopup());
        settings("news_type", "3");
        shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(Anokure.initHouseAdPopup());
        assertEquals(-1, launches());
    }
}
