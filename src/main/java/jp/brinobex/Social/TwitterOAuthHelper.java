/*
 * Signs a user in to Twitter with OAuth and posts a tweet, with an image when one is given.
 * get_AuthenticationURL gets a request token and keeps it in a field. Once the login screen
 * returns, onActivityResult trades that token and the verifier for an access token, stores it in
 * private SharedPreferences and calls Send_Tweet, which reads the stored token back before
 * posting. Each network call runs through offMainThread, blocking the caller until it ends.
 * onActivityResult does nothing unless get_AuthenticationURL ran earlier on the same instance.
 */
package jp.brinobex.Social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import jp.brinobex.Anokure.R;
import jp.brinobex.GameUtils.Rewards.HintHelper;
import jp.brinobex.GameUtils.Rewards.TwitterRewardHelper;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * TwitterのOAuthログインと投稿（アクセストークンはSharedPreferencesに保存）
 */
public class TwitterOAuthHelper {
    private static final String TAG = "TwitterOAuthHelper";
    private static final String PREFS = "TwitterOAuth";

    private final Activity activity;
    private final SharedPreferences pref;
    private final Twitter twitter;
    /**
     * Null until get_AuthenticationURL succeeds; onActivityResult returns false while it is null.
     */
    private RequestToken requestToken = null;

    public TwitterOAuthHelper(Activity activity) {
        this.activity = activity;
        pref = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        ConfigurationBuilder cb = new ConfigurationBuilder()
                .setOAuthConsumerKey(activity.getString(R.string.Twitter_Consumer_Key))
                .setOAuthConsumerSecret(activity.getString(R.string.Twitter_Consumer_Secret));
        // twitter4j reads its other URLs from twitter4j.* system properties, but not this one
        if (System.getProperty("twitter4j.uploadBaseURL") != null) {
            cb.setUploadBaseURL(System.getProperty("twitter4j.uploadBaseURL"));
        }
        twitter = new TwitterFactory(cb.build()).getInstance();
    }

    /** アクセストークンが保存済みか */
    public boolean verify_logindata() {
        // Only the token is checked; onActivityResult writes token_secret together with it.
        return pref.getString("token", null) != null;
    }

    /** リクエストトークンを取得し、ログイン画面のURLを返す */
    public String get_AuthenticationURL() throws Exception {
        // The callback URL tells Twitter where to redirect after login, which is where
        // TwitterOAuthLogInActivity stops and picks up the verifier.
        requestToken = offMainThread(() -> twitter.getOAuthRequestToken(activity.getString(R.string.Twitter_Callback_URL)));
        // not requestToken.getAuthenticationURL(): that reads twitter4j's global settings, not this helper's
        return twitter.getConfiguration().getOAuthAuthenticationURL() + "?oauth_token=" + requestToken.getToken();
    }

    /** 画像ファイルがあればアップロードしてから投稿する */
    public boolean Send_Tweet(final String text, final String imagePath) {
        try {
            // the stored token: another helper may have signed in since this one was made
            twitter.setOAuthAccessToken(new AccessToken(pref.getString("token", null), pref.getString("token_secret", null)));
            offMainThread(() -> {
                StatusUpdate update = new StatusUpdate(text);
                // A null path, or a file that does not exist, posts the text alone.
                if (imagePath != null && new File(imagePath).exists()) {
                    update.setMediaIds(twitter.uploadMedia(new File(imagePath)).getMediaId());
                }
                return twitter.updateStatus(update);
            });
            // Reached only after updateStatus returned; any exception, wrapped by task.get, goes
            // to the catch and gives false.
            return true;
        } catch (Exception e) {
            Log.d(TAG, "Send_Tweet failed", e);
            return false;
        }
    }

    /** ログイン画面の結果：verifierをアクセストークンに換えて保存し、投稿する */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent, String text, String imagePath) {
        // Either reward helper's request code is accepted; a declined login comes back as
        // RESULT_CANCELED.
        if ((requestCode != HintHelper.REQUEST_CODE_TWITTER && requestCode != TwitterRewardHelper.REQUEST_CODE_TWITTER)
                || resultCode != Activity.RESULT_OK || intent == null || requestToken == null) {
            return false;
        }
        try {
            final String verifier = intent.getStringExtra(TwitterOAuthLogInActivity.EXTRA_VERIFIER);
            AccessToken token = offMainThread(() -> twitter.getOAuthAccessToken(requestToken, verifier));
            // commit writes synchronously, so the token is stored before the tweet is sent.
            pref.edit().putString("token", token.getToken()).putString("token_secret", token.getTokenSecret()).commit();
        } catch (Exception e) {
            Log.d(TAG, "OAuth access token failed", e);
            return false;
        }
        return Send_Tweet(text, imagePath);
    }

    // Android allows no network on the main thread, where the callers are: run it on another and wait.
    private static <T> T offMainThread(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        // get blocks the calling thread and rethrows a failure of the call wrapped in
        // ExecutionException.
        return task.get();
    }
}
