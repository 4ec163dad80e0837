/*
 * Creates a hidden overlay that holds an Ad Generation banner and a close button, attaches it on
 * top of the activity's window, and lets callers show or hide it. doOnCreate must run first
 * because it sets the static houseAd that showGenuineAd and the close button both toggle. The
 * banner starts fetching at once, even while the overlay is hidden. Two private helpers check for
 * an active mobile or Wi-Fi network and for an installed package by name.
 */
package jp.brinobex.Advertising.Providers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGListener;

import java.util.List;

import jp.brinobex.Anokure.R;

public class GenerationGif {

	private final static String TAG = "NyokiAdBanner";
	private static FrameLayout houseAd;

	@SuppressLint("SetJavaScriptEnabled")
	public  static void doOnCreate(Activity activity) {
		// -- フレームレイアウト作成 --//
		//
		// フレームレイアウト作成
		houseAd = new FrameLayout(activity);
		// フレームレイアウトを中央寄せ・内容に合わせたサイズに設定
		FrameLayout.LayoutParams flparams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// The centering takes effect because the frame is later added to the decor view, which is
		// itself a FrameLayout.
		flparams.gravity = Gravity.CENTER_HORIZONTAL;
		houseAd.setLayoutParams(flparams);

		// 広告枠を非表示
		houseAd.setVisibility(View.GONE);

		//
		//
		// -- 広告作成 --//
		//

		// ADGメインクラスのインスタンス生成
		ADG adgAdBanner = new ADG(activity);

		// 広告を取得するロケーションIDを指定
		adgAdBanner.setLocationId(activity.getResources().getString(R.string.AdGene_NyokiAdBannerID));
		// 広告のサイズを指定
		adgAdBanner.setAdFrameSize(ADG.AdFrameSize.LARGE);

		// 広告広告取得完了・失敗時の処理
		adgAdBanner.setAdListener(new ADGListener() {

			// 広告取得完了時の処理
			public void onReceiveAd() {
				// Neither callback changes visibility; showing the frame is left to showGenuineAd.
				Log.d(TAG, "onReceiveAd");
			}

			// 広告取得失敗時の処理
			public void onFailedToReceiveAd() {
				Log.d(TAG, "onFailedToReceiveAd");
			}
		});
		// 広告の取得開始
		adgAdBanner.start();

		// -- 広告作成:ここまで --//

		// adgAdBannerをフレームレイアウトの子ビューとして登録
		houseAd.addView(adgAdBanner);

		//
		//
		// -- 広告非表示ボタン作成 --//
		//

		Button btn = new Button(activity);
		// The 80 by 80 size is in raw pixels, so the button's physical size varies with screen
		// density.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(80, 80);
		// These params carry no gravity, so the frame puts the button at its top-start corner, and
		// because the button is added after the banner it is drawn over it.
		btn.setLayoutParams(params);

		Drawable dwb = activity.getResources().getDrawable(
				R.drawable.close_button);
		btn.setBackgroundDrawable(dwb);

		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(android.view.View view) {
				// Closing only hides the frame; the banner stays inside and reappears with
				// showGenuineAd(activity, true).
				houseAd.setVisibility(View.GONE);
			}
		});

		// ボタンをフレームレイアウトの子ビューとして登録
		houseAd.addView(btn);

		// -- 広告非表示ボタン作成:ここまで --//

		// 親ビューにフレームレイアウトを登録
		FrameLayout rootView = ((FrameLayout) activity.getWindow().getDecorView().getRootView());
		// The overlay becomes the last child of the decor view's root, so it draws above the
		// activity's content.
		rootView.addView(houseAd);
	}

	/**
	 * Posts the visibility change to the UI thread, so callers on any thread can use it; a null
	 * adFlag throws when it is unboxed in the test below.
	 */
	public static void showGenuineAd(final Activity activity, Boolean adFlag) {

		Log.v(TAG,"showGenuineAd(adFlag) :: adFlag ='" + adFlag + "'");
	
		if (!adFlag) {
			activity.runOnUiThread(new Runnable() {
	            public void run() {
					houseAd.setVisibility(View.GONE);
	            }
			});
		} else {
			activity.runOnUiThread(new Runnable() {
	            public void run() {
					houseAd.setVisibility(View.VISIBLE);
	            }
			});
		}
	}

	///////////////////////////////////////////////////////////
	// オンライン判定
	private static boolean isOnline(Activity cont) {
		boolean blnIsOnline = false;

		// ConnectivityManagerを取得して、ネットワークの接続環境を取得してみる
		ConnectivityManager objCon = (ConnectivityManager) cont
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result means there is no active network, and the method then returns false.
		NetworkInfo objNetwork = objCon.getActiveNetworkInfo();

		if (objNetwork != null) {
			int type = objNetwork.getType();

			// モバイル回線または Wi-Fi の場合のみオンラインとみなす
			if (type == ConnectivityManager.TYPE_MOBILE
					|| type == ConnectivityManager.TYPE_WIFI) {
				Log.d("myTag", "NetworkInfo:" + objNetwork.getTypeName()); // 回線の種類を出力
				// Any other connection type leaves the result false.
				blnIsOnline = true;
			}
		}
		return blnIsOnline;
	}

	////////////////////////////////////////////////////////////////////
	// アプリインストールされているかの判定
	private static boolean checkInstalled(Activity cont, String target_app) {
		boolean blnInstall = false;
		// Scans every installed application (flags 0) and stops at the first exact package-name
		// match; a null target_app throws at equals.
		PackageManager offer_pm = cont.getPackageManager();
		List<ApplicationInfo> offer_applist = offer_pm
				.getInstalledApplications(0);
		for (ApplicationInfo info : offer_applist) {
			if (target_app.equals(info.packageName)) {
				blnInstall = true;
				break;
			}
		}
		return blnInstall;
	}



}
