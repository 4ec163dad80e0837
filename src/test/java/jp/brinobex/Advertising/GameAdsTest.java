/*
 * Robolectric tests that call the game's static ad methods and check the label closeAd returns for
 * each shown ad, along with how many close events are logged. They cover the splash type setting
 * with its call counter, the rank setting, frequency 0, missing settings, language and locale, the
 * choice of icon, per-slot reloads, and the interstitial helper with its listener. Each test
 * launches first, and settings are changed between calls.
 */
package jp.brinobex.Advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import jp.brinobex.Advertising.Providers.FiveHelper;
import jp.brinobex.Advertising.Providers.HeyzapHepler;
import jp.brinobex.Anokure.Anokure;
import jp.brinobex.Anokure.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The splash and interstitial ads and their branches (counter, frequency, language, locale, type), the icons, the Five reload and Heyzap. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class GameAdsTest extends GameHost {
    /**
     * The label expected whenever the fallback interstitial is shown.
     */
    private static final String ADMOB = "AdMob ADMOB_INTERSTITIAL_UNIT_ID";

    private static int closes(String call) {
        // Counts log lines under the Anokure tag for the named call that end in onClose.
        return Collections.frequency(log("Anokure"), call + " ... onClose");
    }

    @Test
    public void optionalAdShowsTheSettingsProviderOnEveryThirdCountAndCloses() {
        launch();
        Anokure.showOptionalAd(1);
        assertNull(closeAd());
        String[][] cases = {{"I", "i-mobile 40001"}, {"IF", "i-mobile 40002"}, {"N", "nend 30001"},
                {"NF", "nend 30002"}, {"L", "AppLovin APPLOVIN_SDK_KEY"}, {"AM", ADMOB}, {"X", ADMOB}};
        for (String[] c : cases) {
            settings("splash_type", c[0]);
            Anokure.showOptionalAd(3);
            assertEquals(c[0], c[1], closeAd());
        }
        assertEquals(cases.length, closes("showOptionalAd"));
    }

    @Test
    public void rankAndIMobileAdsAndFrequency0() {
        launch();
        Anokure.showOptionalAdRank();
        assertEquals("nend 30001", closeAd());
        // For the rank setting, L expects the ADMOB label, not the label that L gives under
        // splash_type.
        settings("splash_type_rank", "L");
        Anokure.showOptionalAdRank();
        assertEquals(ADMOB, closeAd());
        Anokure.showIMobileOptionalAd();
        assertEquals("i-mobile 40001", closeAd());
        assertEquals(2, closes("showOptionalAdRank"));
        assertEquals(1, closes("showIMobileOptionalAd"));
        settings("ad_splash_frequency", "0");
        Anokure.showOptionalAdRank();
        Anokure.showOptionalAd(2);
        assertNull(closeAd());
        Anokure.showOptionalAd(3);
        assertEquals("i-mobile 40001", closeAd());
    }

    @Test
    public void nullSplashTypeShowsNothingAndNeverCloses() {
        launch();
        // settings takes key-value pairs; here both splash keys are set to null at once.
        settings("splash_type", null, "splash_type_rank", null);
        Anokure.showOptionalAd(0);
        Anokure.showOptionalAdRank();
        assertNull(closeAd());
        // Not even one log line under the Anokure tag is expected.
        assertEquals(0, log("Anokure").size());
    }

    @Test
    public void japaneseWithoutTheJapanLocaleGetsAdMob() {
        launch();
        // The language is Japanese but with no country, while the resource qualifiers stay ja-rJP.
        // The ADMOB label is still expected, so the Japan country is needed as well as the
        // language.
        Locale.setDefault(Locale.JAPANESE);
        Anokure.showOptionalAd(0);
        assertEquals(ADMOB, closeAd());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void otherLanguagesGetNoBannerAndAdMob() {
        launch();
        Anokure.setWindowSize(640, 960);
        idle();
        // An English locale leaves the bottom banner container empty after layout.
        assertEquals(0, ((ViewGroup) ad("bottom")).getChildCount());
        Anokure.showOptionalAd(0);
        assertEquals(ADMOB, closeAd());
        Anokure.showOptionalAdRank();
        assertEquals(ADMOB, closeAd());
    }

    private String icon(String key, String zone) {
        // An icon's label is the content description of the first child of the view that
        // getDynamicIcon returns.
        return ((ViewGroup) SceneManager.getDynamicIcon(game, key, zone)).getChildAt(0).getContentDescription().toString();
    }

    @Test
    public void iconsComeFromTheSettingElseTheZone() {
        launch("icons_a", "n", "icons_b", "I");
        assertEquals("nend icon 30003", icon("icons_a", null));
        assertEquals("i-mobile icon 40003", icon("icons_b", "N"));
        assertEquals("nend icon 30003", icon("unset", "N"));
        assertEquals("i-mobile icon 40003", icon("unset", null));
        ViewGroup row = (ViewGroup) SceneManager.getDynamicIcon(game, "unset", "I", 2, true, 0x80FF8800);
        assertEquals(2, row.getChildCount());
        // A count of 2 gives two children, and the colour's alpha is forced to opaque: 0x80FF8800
        // comes out as 0xFFFF8800.
        assertEquals(0xFFFF8800, ((TextView) row.getChildAt(1)).getCurrentTextColor());
    }

    @Test
    public void fiveReloadReplacesTheAdOfItsSlotOnly() {
        // An AdStir banner: an Ad Generation one goes with Ad Generation rectangles only
        launch("banner_type", "S", "rectangle_type_menu", "F");
        Anokure.setWindowSize(640, 960);
        idle();
        ViewGroup menu = (ViewGroup) ((ViewGroup) ad("menu")).getChildAt(0);
        ViewGroup talk = (ViewGroup) ((ViewGroup) ad("talk")).getChildAt(0);
        View menuAd = menu.getChildAt(0), talkAd = talk.getChildAt(0);
        // The first ads were kept so they can be compared by identity. Slot 7 replaces neither ad,
        // slot 1 replaces only the menu ad, and slot 6 later replaces only the talk ad.
        FiveHelper.reloadAds(game, 7);
        FiveHelper.reloadAds(game, 1);
        assertEquals(1, menu.getChildCount());
        assertNotSame(menuAd, menu.getChildAt(0));
        assertEquals("Five 20002", text(menu));
        assertSame(talkAd, talk.getChildAt(0));
        FiveHelper.reloadAds(game, 6);
        assertNotSame(talkAd, talk.getChildAt(0));
        assertEquals("Five 20007", text(talk));
    }

    @Test
    public void heyzapShowsInterstitialsAndTheBanner() throws Exception {
        launch();
        final List<String> heard = new ArrayList<>();
        HeyzapHepler.setHeyzapHelperListener(new HeyzapHepler.heyzapHelperListener() {
            public void onBannerLoaded() { heard.add("banner"); }
            public void compareShowInterstitial(boolean flag) { heard.add("interstitial " + flag); }
        });
        // The first call shows nothing, and the second shows the tagged interstitial.
        HeyzapHepler.showInterstitial(game);
        assertNull(closeAd());
        HeyzapHepler.showInterstitial(game);
        assertEquals("Heyzap interstitial interstitial_tag", closeAd());
        HeyzapHepler.showInterstitialHouseAd(game);
        String houseAd = null;
        // The house ad arrives asynchronously, so it is polled every 100 ms for up to 5 seconds
        // (50 × 100 ms).
        for (int i = 0; i < 50 && houseAd == null; i++) {
            Thread.sleep(100);
            houseAd = closeAd();
        }
        assertEquals("Heyzap interstitial housead_tag", houseAd);
        View banner = HeyzapHepler.getBannerView();
        idle();
        assertEquals("Heyzap banner", text(banner));
        // Only one interstitial callback, carrying true, is expected, and after it the banner
        // load.
        assertEquals(Arrays.asList("interstitial true", "banner"), heard);
        // The listener is set through a static method, so it is cleared to keep later tests from
        // adding to this list.
        HeyzapHepler.setHeyzapHelperListener(null);
    }
}
