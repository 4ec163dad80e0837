/*
 * Exercises the two Twitter flows the game starts, the hint share and the reward tweet, against a
 * TwitterApiServer that twitter4j is pointed at for each test. The first request in a test starts
 * TwitterOAuthLogInActivity for a result. signIn plays that screen by handing its WebView client a
 * callback URL, then passes the screen's result back to the game. A later request in the same test
 * posts without starting the screen. Each outcome is checked against the tweets the server
 * recorded, the result dialog's title and the line the native side logs.
 */
package jp.brinobex.GameUtils.Rewards;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.twitter.api.TwitterApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import jp.brinobex.Anokure.Anokure;
import jp.brinobex.Anokure.GameHost;
import jp.brinobex.Anokure.R;
import jp.brinobex.Social.TwitterOAuthLogInActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** The hint for a tweet and the tweet for a reward, against Twitter's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TweetJobsTest extends GameHost {
    private TwitterApiServer twitter;
    private String shot;

    @Before
    public void start() throws Exception {
        // Started before the game launches and stopped after every test, so no server outlives its
        // test.
        twitter = new TwitterApiServer().pointTwitter4j();
        HintHelper.tweet_hlp = null;   // the app's process ends with its activity; the tests' sandbox does not
        shot = screenshot(Bitmap.CompressFormat.PNG);
        launch();
    }

    /** A screenshot as the game saves one: a drawn 320x480 bitmap compressed to a file, with '%' bytes in it. */
    private static String screenshot(Bitmap.CompressFormat format) throws IOException {
        int[] pixels = new int[320 * 480];
        // Multiplying the index by a fixed value and truncating it to int varies the colour bits
        // from pixel to pixel, while the OR sets full alpha.
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xff000000 | (int) (i * 2654435761L);
        // The extension follows the format, for example .png or .jpeg; deleteOnExit removes the
        // file when the JVM ends.
        File f = File.createTempFile("shot", "." + format.name().toLowerCase());
        f.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(pixels, 320, 480, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        }
        // ISO-8859-1 maps each byte to one char, so contains("%") finds any 0x25 byte; if the
        // pixels ever produced none, the fixture fails here rather than the tweets passing without
        // that case.
        assertTrue(new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1).contains("%"));
        return f.getPath();
    }

    private static byte[] bytes(String path) throws IOException {
        return Files.readAllBytes(Paths.get(path));
    }

    @After
    public void stopTwitter() {
        twitter.stop();
    }

    /** The hint dialog's choice: 0 share, 1 no thanks. */
    private void hint(int choice) {
        // Asks for the stage 3 hint with the PNG screenshot; the tweet text later carries that
        // stage.
        Anokure.showHintAlert(shot, 3);
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ヒントをもらう？", shadowOf(d).getTitle());
        // clickOnItem picks the list entry by its index.
        shadowOf(d).clickOnItem(choice);
        idle();
    }

    /** Plays the sign-in screen the game started: the page goes to the callback with a verifier, or refused. */
    private void signIn(int requestCode, boolean allow) {
        // Takes the next recorded start-for-result, which must be the sign-in screen with the
        // expected request code.
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(TwitterOAuthLogInActivity.class.getName(), started.intent.getComponent().getClassName());
        TwitterOAuthLogInActivity screen = Robolectric.buildActivity(TwitterOAuthLogInActivity.class, started.intent).setup().get();
        WebView web = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith(System.getProperty("twitter4j.oauth.authenticationURL") + "?oauth_token="));
        // The token is everything after the first '=', which holds only while the authentication
        // URL itself has no '=' before ?oauth_token=.
        String token = page.substring(page.indexOf('=') + 1);
        // A callback carrying oauth_verifier grants access and one carrying denied refuses; either
        // way the client claims the URL and finishes the screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, game.getString(R.string.Twitter_Callback_URL)
                + (allow ? "?oauth_token=" + token + "&oauth_verifier=v" + token : "?denied=" + token)));
        assertTrue(screen.isFinishing());
        // The screen's result code and intent are delivered to the game by hand, then idle runs
        // the posting and dialog work.
        shadowOf(game).callOnActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** Closes the result dialog with its OK, after checking its title. */
    private void resultDialog(String title) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(d).getTitle());
        // OK closes the dialog before the next step.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void hintSignsInTweetsTheScreenshotThenTweetsAtOnce() throws IOException {
        hint(0);
        signIn(HintHelper.REQUEST_CODE_TWITTER, true);
        assertEquals(1, twitter.tweets.size());
        assertTrue(twitter.tweets.get(0).text.contains("Anokure ステージ3"));
        // The uploaded media matches the saved file byte for byte, '%' bytes included.
        assertArrayEquals(bytes(shot), twitter.tweets.get(0).media.get(0));
        resultDialog("ヒントを獲得");
        assertEquals(asList("hintNormCompleted(true)"), gameLog());

        hint(0);   // signed in now: no sign-in screen
        // No new sign-in screen was started, yet a second tweet lands.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertEquals(2, twitter.tweets.size());
        assertArrayEquals(bytes(shot), twitter.tweets.get(1).media.get(0));
        resultDialog("ヒントを獲得");
        assertEquals(asList("hintNormCompleted(true)", "hintNormCompleted(true)"), gameLog());
    }

    @Test
    public void hintDeclinedRefusedOrUnreachableAnswersFalse() {
        // Three failures, each answering false: declining in the dialog, refusing on the sign-in
        // page, and asking after the server is stopped, which reaches the failure dialog with no
        // screen to play.
        hint(1);
        hint(0);
        signIn(HintHelper.REQUEST_CODE_TWITTER, false);
        resultDialog("ヒントの獲得に失敗");
        twitter.stop();
        hint(0);
        resultDialog("ヒントの獲得に失敗");
        assertEquals(0, twitter.tweets.size());
        assertEquals(asList("hintNormCompleted(false)", "hintNormCompleted(false)", "hintNormCompleted(false)"), gameLog());
    }

    @Test
    public void rewardSignsInTweetsTheImageThenTheMessageAtOnce() throws IOException {
        // A JPEG this time, so the upload is checked for a second format.
        String photo = screenshot(Bitmap.CompressFormat.JPEG);
        Anokure.oauthLaunchTwitterWithImage("報酬ツイート", photo);
        idle();
        signIn(TwitterRewardHelper.REQUEST_CODE_TWITTER, true);
        // Sent after sign-in has completed, so it posts at once without a new screen.
        Anokure.oauthLaunchTwitterWithMessage("もう一度");
        idle();
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertEquals("報酬ツイート", twitter.tweets.get(0).text);
        assertArrayEquals(bytes(photo), twitter.tweets.get(0).media.get(0));
        assertEquals("もう一度", twitter.tweets.get(1).text);
        assertEquals(0, twitter.tweets.get(1).media.size());
        assertEquals(asList("continueToGame(true)", "continueToGame(true)"), gameLog());
    }

    @Test
    public void rewardRefusedOrUnreachableAnswersFalse() {
        // A refused sign-in, then a request with the server stopped; neither posts and each
        // answers false.
        Anokure.oauthLaunchTwitterWithMessage("報酬ツイート");
        idle();
        signIn(TwitterRewardHelper.REQUEST_CODE_TWITTER, false);
        twitter.stop();
        Anokure.oauthLaunchTwitterWithMessage("報酬ツイート");
        idle();
        assertEquals(0, twitter.tweets.size());
        assertEquals(asList("continueToGame(false)", "continueToGame(false)"), gameLog());
    }
}
