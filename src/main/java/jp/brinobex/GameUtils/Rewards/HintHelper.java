/*
 * Offers a hint in exchange for sharing on Twitter and reports the outcome to native code through
 * hintNormCompleted. showHintAlert must run first: it stores the activity, screenshot path and
 * stage in static fields and builds the tweet text that later steps read. Choosing to share calls
 * launchTwitter, which either posts at once or opens the login activity, and after that login
 * onActivityResult does the posting. Each posting outcome goes through didNormCompleted, whose
 * dialog passes the result to native code when OK is tapped.
 */
package jp.brinobex.GameUtils.Rewards;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import jp.brinobex.Social.TwitterOAuthHelper;
import jp.brinobex.Social.TwitterOAuthLogInActivity;
import jp.obnotia.vamp.R;

/**
 * ヒント入手ダイアログ
 *
 */
public class HintHelper {
	private static final String TAG = "HintHelper";
	
	//Twitter OAuth API
	public static TwitterOAuthHelper tweet_hlp;
	/**
	 * Request code under which launchTwitter starts the login activity.
	 */
	public static final int REQUEST_CODE_TWITTER = 1001;	
	/**
	 * Set by showHintAlert; didNormCompleted and launchTwitter build dialogs, intents and the
	 * helper from it, so showHintAlert has to be called before them.
	 */
	private static Activity mActivity = null;
	private static String mFilePath = null;
	private static int mCurrentStage = 0;		// ステージ番号
	
	/**
	 * Built by showHintAlert and posted unchanged by both posting paths, the direct one in
	 * launchTwitter and the one after login in onActivityResult.
	 */
	public static String tweet = "";	//Twitter用のTweet文章

	/**
	 * Implemented in native code; true means the hint was earned, false means the share failed or
	 * was declined.
	 */
	private static native void hintNormCompleted(boolean isComplete);

	/**
	 * Builds and shows the dialog on the calling thread; the result reaches native code only when
	 * OK is tapped, and setCancelable(false) stops the back key from closing the dialog without
	 * that call.
	 */
	public static void didNormCompleted(boolean isComplete){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
		if(isComplete){
			alertDialogBuilder.setTitle("ヒントを獲得");
			alertDialogBuilder.setMessage("ありがとうございます！\nヒントを表示します。\n\n※ステージの初期状態からスタートします");				
			alertDialogBuilder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							hintNormCompleted(true);
						}
					});
			alertDialogBuilder.setCancelable(false);
		}else{
			alertDialogBuilder.setTitle("ヒントの獲得に失敗");
			alertDialogBuilder.setMessage("ヒントの獲得に失敗しました。");				
			alertDialogBuilder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							hintNormCompleted(false);
						}
					});
			alertDialogBuilder.setCancelable(false);
		}	
		alertDialogBuilder.show();
	}
	
	
	/**
	 * Twitterのシェアで、ヒントを獲得するダイアログを表示する
	 * @param activity 
	 * @param filePath スクリーンショットファイルのパス
	 * @param currentStage 現在のステージ数
	 */
	public static void showHintAlert(Activity activity, final String filePath, int currentStage){
		Log.d(TAG, "showHintAlert()");
		mActivity = activity;
		mFilePath = filePath;
		mCurrentStage = currentStage;
		// Spaces are removed so the name also works as the trailing hashtag, e.g. a name "Ab Cd"
		// becomes "AbCd".
		final String strAppName = activity.getResources().getString(R.string.app_name).replaceAll(" ", "");
		tweet = "だれか、この問題教えて！！！\n" + 
			"Androidゲーム 「" + strAppName +" ステージ" + mCurrentStage + "」\n" +
			"https://play.google.com/store/apps/details?id=" + activity.getPackageName() + "\n" + 
			"#" + strAppName + " ";
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
					alertDialogBuilder.setTitle("ヒントをもらう？");
					// アイテムを追加
					final CharSequence[] items = {
						"シェアしてヒントをもらう",
						"いらない",
					};
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Index 0 starts sharing; index 1 declines and reports false to native
							// code at once, with no result dialog.
							switch (which
									) {
								case 0: //シェアしてヒントをもらう
									launchTwitter();
									break;
								case 1: //ヒントが不要な場合
									hintNormCompleted(false);
									break;
							}
						}					
				    };
					alertDialogBuilder.setItems(items, listener);
					// Neither the back key nor a touch outside closes the dialog, so the player
					// has to pick one of the two items.
					alertDialogBuilder.setCancelable(false);
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.show();
				}
			});
		}
	}
	
	private static void onTriggerVideo() {
	}
	
	/** 
	 * Twitterでシェアしてヒントを獲得する（未ログインならログイン画面を起動）
	 */		
	private static void launchTwitter()
	{
		Log.d(TAG, "launchTwitter()");
		// Created lazily and kept across calls; onActivityResult clears it after a post that
		// follows a login, so the next share builds a new helper.
		if (tweet_hlp == null) {
			tweet_hlp = new TwitterOAuthHelper(mActivity);
		}
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {	
					try {
						// Not logged in: open the login activity with the authentication URL, and
						// posting then happens in onActivityResult. Logged in: post now and show
						// the result.
						if (tweet_hlp.verify_logindata() == false) {	//ログインしていない？
							Intent i = new Intent(mActivity, TwitterOAuthLogInActivity.class);
							i.putExtra("URL", tweet_hlp.get_AuthenticationURL());
							mActivity.startActivityForResult(i,  REQUEST_CODE_TWITTER);
						}else{
							boolean ret = tweet_hlp.Send_Tweet(tweet, mFilePath);	//ツイッターに投稿する
							didNormCompleted(ret);
						}	
					}catch (Exception e){
						didNormCompleted(false);
						e.printStackTrace();
						Log.d(TAG, "Twitter起動失敗 Error");
					}
				}
			});
		}
	}
	

	/**
	 * The request code is not checked here but handed to the helper together with the stored tweet
	 * and screenshot path. Nothing happens when no helper exists or when verify_logindata already
	 * reports a login.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent intent){
		//Twitterのアプリ連携でログイン認証後に通過，投稿処理を行う
		if (tweet_hlp != null) {
			if (tweet_hlp.verify_logindata() == false) {
				boolean ret = tweet_hlp.onActivityResult(requestCode, resultCode, intent, tweet, mFilePath);
				didNormCompleted(ret);
				tweet_hlp = null;
			}
		}
	}

}
