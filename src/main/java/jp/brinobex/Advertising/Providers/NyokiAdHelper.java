/*
 * Chooses which banner provider the game side talks to: a non-empty AdGene banner ID string
 * resource selects GenerationGif, otherwise NyokiAdGif is used. doOnCreate stores this choice in a
 * static flag, so showGenuineAd must be called after it.
 */
package jp.brinobex.Advertising.Providers;

import android.app.Activity;

import jp.brinobex.Anokure.R;

/**
 * NyokiAdHelperクラス
 *
 * アド関連のcocos2d-x呼び出し用補助クラス
 * フラグで判断し呼び出すクラスを切り替える
 */

public class NyokiAdHelper
{

	private static final String TAG = "NyokiAdHelper";

	//アッドジェネのフラッグ
	//広告ネットワークの出し分けはXMLから行う
	static private boolean adGeneFlg = false;

	public static void genuineAdPreparation(final Activity activity)
	{
	}
	public static void doOnCreate(final Activity activity) {
		NyokiAdGif.doOnCreate(activity);

		//アドジェネフラグを設定
		if( !activity.getResources().getString(R.string.AdGene_NyokiAdBannerID).equals("")){
			adGeneFlg = true;
		}else{
			adGeneFlg = false;
		}

		//アドジェネの場合
		if( adGeneFlg ) {
			GenerationGif.doOnCreate(activity);
		}else {
			NyokiAdGif.doOnCreate(activity);
		}
	}
	public static void showGenuineAd(final Activity activity, Boolean _flag) {
		//アドジェネの場合
		if( adGeneFlg ) {
			GenerationGif.showGenuineAd(activity, _flag);
		}else {
			NyokiAdGif.showGenuineAd(activity, _flag);
		}

	}
}
