/*
 * Builds a hidden banner overlay: a frame attached to the window's root view, holding a web view
 * that loads a remote ad page and a close button. doOnCreate fills the frame only when the device
 * is online over Wi-Fi or mobile, the JSON checker's flag is set, and no installed package matches
 * the string returned by getScheme. The static frame, show flag and ad host link doOnCreate to
 * showGenuineAd, so doOnCreate must run first. showGenuineAd switches the frame's visibility on
 * the UI thread. Links on the ad's own host load inside the web view, and links to any other host
 * are handed to the system.
 */
package jp.brinobex.Advertising.Providers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.List;

import jp.brinobex.Anokure.R;

/**
 * HouseAd クラス
 * ・WebViewを利用してアド表示
 */
public class NyokiAdGif
{

	private static final String TAG = "HouseAdGif";

	//広告を表示可能かどうか。
	//jsonでコントロールされ、staticで一箇所に持つ
	static private boolean houseAdShow = false;

	//FrameLayoutのインスタンス
	static private FrameLayout houseAd;

	//HouseAdのホスト
	static private String houseAdServer ;
	
	//onCreate
	@SuppressLint("SetJavaScriptEnabled")
	public static void doOnCreate(final Activity activity)
	{
		// The frame is created and attached on every call, even when offline, so showGenuineAd
		// always has a frame to toggle; it starts GONE and becomes visible only through
		// showGenuineAd.
		houseAd = new FrameLayout(activity);
		FrameLayout.LayoutParams flParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		houseAd.setLayoutParams(flParam);
		houseAd.setVisibility(View.GONE);
		// isOnline accepts only Wi-Fi or mobile connections; otherwise the frame stays empty and
		// hidden.
		if (isOnline(activity))
		{
			//Json取得し確認
			HouseAdHelperJsonChecker json = new HouseAdHelperJsonChecker(activity);
			Log.v(TAG, "doOnCreate() :: flg:" + json.checkFlg() + " scheme:" + json.getScheme() + " title:" + json.getTitle() + " url:" + json.getUrl());
			// The ad is skipped when the JSON flag is off or when a package whose name equals
			// getScheme is already installed.
			if (json.checkFlg()&&!checkInstalled(activity,json.getScheme()))
			{
				// The condition above already requires checkFlg() to be true, so this stores true;
				// houseAdShow is assigned only here, so it keeps that value on later calls.
				houseAdShow = json.checkFlg();
				
				TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
				String operator = manager.getNetworkOperatorName();
				// An empty operator name is replaced with other so the career parameter always has
				// a value; the name is URL-encoded before it is appended.
				if (operator.equals("")) {
					operator = "other";
				}
				final String url = json.getUrl() + "?career="+Uri.encode(operator);

				//webView設定
				WebView webView = new WebView(activity);
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url)
					{
						boolean flag;
						// A link on the same host as the loaded ad returns false, so the web view
						// loads it itself; any other host is opened with ACTION_VIEW, and true
						// stops the web view from loading it.
						if (houseAdServer.equals(Uri.parse(url).getHost()))
						{
							Log.v(TAG, "Ad reloaded on url: " + url);
							flag = false;
						}
						else
						{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							activity.startActivity(intent);
							Log.v(TAG, "Opening a new url: " + url);
							flag = true;
						}
						return flag;
					}
				});
				DisplayMetrics dpMetrics = new DisplayMetrics();
				WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
				windowManager.getDefaultDisplay().getMetrics(dpMetrics);
				// The fixed 100 dp height is converted to pixels, e.g. density 2.0 gives 200 px;
				// the width wraps its content.
				int height = (int) (100.0f * dpMetrics.density);
				ViewGroup.LayoutParams vlParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
				webView.setLayoutParams(vlParam);

				webView.loadUrl(url);
				// This host is what shouldOverrideUrlLoading compares each followed link against.
				houseAdServer = Uri.parse(url).getHost();
				webView.setBackgroundColor(0x00000000);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setAppCacheEnabled(false);

				houseAd.addView(webView);//アド追加

				//close buttonの設定
				Button closeBtn = new Button(activity);
				// The button is 80 by 80 raw pixels and, unlike the web view height, is not scaled
				// by density.
				ViewGroup.LayoutParams btnParam = new ViewGroup.LayoutParams(80, 80);
				closeBtn.setLayoutParams(btnParam);

				Drawable closeDrawable = activity.getResources().getDrawable(R.drawable.close_button);
				closeBtn.setBackgroundDrawable(closeDrawable);
				closeBtn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// Closing only hides the frame; a later showGenuineAd(true) shows it again
						// because houseAdShow stays set.
						houseAd.setVisibility(View.GONE);
					}
				});

				houseAd.addView(closeBtn);//クローズボタン追加

			}
		}
		//全体的なレイアウトにhouseAdを参照させる
		FrameLayout rootLayout = (FrameLayout) activity.getWindow().getDecorView().getRootView();
		// The decor view's root is cast to FrameLayout, and the ad frame is added as its last
		// child, above the existing content.
		rootLayout.addView(houseAd);
		
	}

	/**
	 * Both branches post to the UI thread, so the game thread can call this. false always hides
	 * the frame; true shows it only if doOnCreate found an ad. houseAd is null until doOnCreate
	 * has run.
	 */
	public static void showGenuineAd(Activity activity, Boolean adFlag)
	{
		Log.v(TAG, "showGenuineAd(adFlag) :: adFlag ='" + adFlag + "'");
		if (!adFlag)
		{
			//本物の広告を表示しない on ui thread
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					houseAd.setVisibility(View.GONE);
				}
			});
		}
		else
		{
			//本物の広告を表示する on ui thread
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					if (houseAdShow)
					{
						houseAd.setVisibility(View.VISIBLE);
					}
				}
			});
		}

	}

	//インターネット接続確認
	private static boolean isOnline(Activity activity)
	{
		boolean returnFlag = false;

		ConnectivityManager cm=(ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if(ni!=null) {
			// Only the Wi-Fi and mobile types count as online; any other active network type
			// returns false, as does having no active network.
			if(ni.getType() == ConnectivityManager.TYPE_WIFI) {
				//type Wi-Fi
				//Wi-Fiに接続している
				returnFlag = true;
			} else if(ni.getType() == ConnectivityManager.TYPE_MOBILE) {
				//type 	モバイル
				//モバイルに接続している
				returnFlag = true;
			}
			if (returnFlag) {
				Log.d("myTag", "NetworkInfo:" + ni.getTypeName());
			}
		}
		return returnFlag;

	}

	//パッケージがインストールされているかどうかを調べる
	private static boolean checkInstalled(Activity activity,String scheme){
		boolean flag = false;
		//インストール済みチェックする
		PackageManager pm = activity.getPackageManager();
		// A linear scan of all installed apps, matching the scheme string exactly against package
		// names; an empty list gives false.
		List<ApplicationInfo> appInfoList = pm.getInstalledApplications(0);
		for ( ApplicationInfo info : appInfoList ){
			String pkgName = info.packageName;
			if( scheme.equals(pkgName) ){
				//インストール済
				flag = true;
				break;
			}
		}
		return flag;
	}
}
