/*
 * Keeps one pending post in static fields written on the UI thread. launchTwitter stores the text
 * and image, then either posts at once or starts the login activity. The host activity must pass
 * its results to onActivityResult here, which posts the stored text once login returns.
 */
package jp.brinobex.GameUtils.Rewards;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import jp.brinobex.Anokure.Anokure;
import jp.brinobex.Social.TwitterOAuthHelper;
import jp.brinobex.Social.TwitterOAuthLogInActivity;

/**
 * Twitterに投稿して報酬を得る（未ログインならログイン画面を起動）。結果はcontinueToGameでゲームに返す
 */
public class TwitterRewardHelper {
    private static final String TAG = "TwitterRewardHelper";

    public static final int REQUEST_CODE_TWITTER = 1002;
    /**
     * Non-null only while a post is pending; onActivityResult ignores results when it is null.
     */
    private static TwitterOAuthHelper tweet_hlp = null;
    private static String mTweet = null;
    private static String mFilePath = null;

    public static void launchTwitter(Activity activity, String message) {
        launchTwitter(activity, message, null);
    }

    public static void launchTwitter(final Activity activity, final String message, final String imagePath) {
        Log.d(TAG, "launchTwitter()");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTweet = message;
                mFilePath = imagePath;
                tweet_hlp = new TwitterOAuthHelper(activity);
                try {
                    if (!tweet_hlp.verify_logindata()) {    //ログインしていない？
                        Intent i = new Intent(activity, TwitterOAuthLogInActivity.class);
                        i.putExtra("URL", tweet_hlp.get_AuthenticationURL());
                        activity.startActivityForResult(i, REQUEST_CODE_TWITTER);
                    } else {
                        // When already logged in, the post is sent at once and its result goes
                        // straight to the game.
                        completed(tweet_hlp.Send_Tweet(mTweet, mFilePath));
                    }
                } catch (Exception e) {
                    // Any exception ends the attempt as a failure, so the game still gets an
                    // answer.
                    Log.d(TAG, "Twitter起動失敗 Error", e);
                    completed(false);
                }
            }
        });
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE_TWITTER && tweet_hlp != null) {
            completed(tweet_hlp.onActivityResult(requestCode, resultCode, intent, mTweet, mFilePath));
        }
    }

    private static void completed(boolean isComplete) {
        // Cleared before the game is told, so a repeated result for the same request is ignored.
        tweet_hlp = null;
        Anokure.continueToGame(isComplete);
    }
}
