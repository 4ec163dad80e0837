/*
 * Builds six 320x180 Five banner slots (Menu, Setting, Rest, Pop, Result, Talk), each wrapped in
 * its own LinearLayout that the caller places on screen, and can later swap a fresh ad into any
 * one of them. doOnCreate initializes the SDK with the app ID and turns loading on. Each
 * getAdRectangleView method creates the wrapper and the ad view, calls loadAd, and retries with a
 * new view while the state reads ERROR, up to a per-slot counter. reloadAds reuses one slot's
 * stored wrapper and counter, so it depends on the matching getter having run first. All state is
 * static and shared by every caller, and the listener methods only log.
 */
package jp.brinobex.Advertising.Providers;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.FiveAdFormat;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdListener;
import com.five_corp.ad.FiveAdState;
import com.five_corp.ad.FiveAdW320H180;

import java.util.EnumSet;

import jp.brinobex.Anokure.R;

/**
 * Instances serve only as a FiveAdListener whose callbacks log through log; every ad-building
 * method is static and needs no instance.
 */
public class FiveHelper implements FiveAdListener{
	
	private final static String TAG = "FiveHelper";
	/**
	 * Each slot keeps its current ad view and the wrapper it sits in, so reloadAds can remove the
	 * old view from that same wrapper and add the new one.
	 */
	private static FiveAdW320H180 w320h180Menu;
	private static LinearLayout layoutMenu;
    private static FiveAdW320H180 w320h180Setting;
	private static LinearLayout layoutSetting;
    private static FiveAdW320H180 w320h180Rest;
	private static LinearLayout layoutRest;
    private static FiveAdW320H180 w320h180Pop;
	private static LinearLayout layoutPop;
    private static FiveAdW320H180 w320h180Result;
	private static LinearLayout layoutResult;
    private static FiveAdW320H180 w320h180Talk;
	private static LinearLayout layoutTalk;
	/**
	 * Retry counters, one per slot, that bound the ERROR retry loops; reloadAds resets a slot's
	 * counter to 0, but the getters do not.
	 */
	private static int limitMenu = 0;
	private static int limitSetting = 0;
	private static int limitRest = 0;
	private static int limitPop = 0;
	private static int limitResult = 0;
	private static int limitTalk = 0;
	
	/**
	 * Returns a new wrapper holding the Menu ad view and overwrites layoutMenu and w320h180Menu,
	 * so any earlier wrapper is no longer the one reloadAds(activity, 1) works on.
	 */
	public static LinearLayout getAdRectangleViewMenu(Activity activity){

		layoutMenu = new LinearLayout(activity);
		layoutMenu.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		// 新しく 320x180 の広告ビューを作ります。
		w320h180Menu = new FiveAdW320H180(activity,
				activity.getResources().getString(R.string.Five_Slot_ID_Menu));
		// The state is read straight after this call, so the loop below reacts only to an ERROR
		// state that is already set by then.
		w320h180Menu.loadAd();
		
		// Retries with a brand-new view instead of reloading the same one. Starting from limitMenu
		// 0, the guard passes at 0 through 5, giving at most six retries and seven loadAd calls; a
		// later call that starts at limitMenu 6 does no retries at all.
		while(w320h180Menu.getState() == FiveAdState.ERROR && limitMenu <= 5){
			limitMenu++;
			w320h180Menu = new FiveAdW320H180(activity,
					activity.getResources().getString(R.string.Five_Slot_ID_Menu));
			w320h180Menu.loadAd();
		}
		
		// The logged state can still be ERROR once the counter is used up, and the view is added
		// either way.
		Log.v(TAG,  w320h180Menu.getState().name());

		// 広告ビューの中央下にバナーが表示されます。
		layoutMenu.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// Only the last view created is attached; views dropped by the loop were never added to
		// the layout.
		layoutMenu.addView(w320h180Menu, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		return layoutMenu;
	}
	
	/**
	 * Same steps as getAdRectangleViewMenu for the Setting slot, with its own slot ID string and
	 * the counter limitSetting.
	 */
	public static LinearLayout getAdRectangleViewSetting(Activity activity){
		layoutSetting = new LinearLayout(activity);
		layoutSetting.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		// 新しく 320x180 の広告ビューを作ります。
		w320h180Setting = new FiveAdW320H180(activity,
				activity.getResources().getString(
						R.string.Five_Slot_ID_Setting));
		w320h180Setting.loadAd();
		
		while(w320h180Setting.getState() == FiveAdState.ERROR && limitSetting <= 5){
			limitSetting++;
			w320h180Setting = new FiveAdW320H180(activity,
					activity.getResources().getString(R.string.Five_Slot_ID_Setting));
			w320h180Setting.loadAd();
		}

		Log.v(TAG,  w320h180Setting.getState().name());
		
		// 広告ビューの中央下にバナーが表示されます。
		layoutSetting.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		layoutSetting.addView(w320h180Setting, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		return layoutSetting;
	}
	
	/**
	 * Same steps as getAdRectangleViewMenu for the Rest slot, using limitRest.
	 */
	public static LinearLayout getAdRectangleViewRest(Activity activity){

		layoutRest = new LinearLayout(activity);
		layoutRest.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		// 新しく 320x180 の広告ビューを作ります。
		w320h180Rest = new FiveAdW320H180(activity,
				activity.getResources().getString(R.string.Five_Slot_ID_Rest));
		w320h180Rest.loadAd();
		
		while(w320h180Rest.getState() == FiveAdState.ERROR && limitRest <= 5){
			limitRest++;
			w320h180Rest = new FiveAdW320H180(activity,
					activity.getResources().getString(R.string.Five_Slot_ID_Rest));
			w320h180Rest.loadAd();
		}
		
		Log.v(TAG,  w320h180Rest.getState().name());

		// 広告ビューの中央下にバナーが表示されます。
		layoutRest.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		layoutRest.addView(w320h180Rest, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		return layoutRest;
	}
	
	/**
	 * Same steps as getAdRectangleViewMenu for the Pop slot, using limitPop.
	 */
	public static LinearLayout getAdRectangleViewPop(Activity activity){

		layoutPop = new LinearLayout(activity);
		layoutPop.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		// 新しく 320x180 の広告ビューを作ります。
		w320h180Pop = new FiveAdW320H180(activity,
				activity.getResources().getString(R.string.Five_Slot_ID_Pop));
		w320h180Pop.loadAd();
		
		while(w320h180Pop.getState() == FiveAdState.ERROR && limitPop <= 5){
			limitPop++;
			w320h180Pop = new FiveAdW320H180(activity,
					activity.getResources().getString(R.string.Five_Slot_ID_Pop));
			w320h180Pop.loadAd();
		}
		
		Log.v(TAG,  w320h180Pop.getState().name());

		// 広告ビューの中央下にバナーが表示されます。
		layoutPop.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		layoutPop.addView(w320h180Pop, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		return layoutPop;
	}
	
	/**
	 * Same steps as getAdRectangleViewMenu for the Result slot, using limitResult.
	 */
	public static LinearLayout getAdRectangleViewResult(Activity activity){

		layoutResult = new LinearLayout(activity);
		layoutResult.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		// 新しく 320x180 の広告ビューを作ります。
		w320h180Result = new FiveAdW320H180(activity,
				activity.getResources().getString(R.string.Five_Slot_ID_Result));
		w320h180Result.loadAd();
		
		while(w320h180Result.getState() == FiveAdState.ERROR && limitResult <= 5){
			limitResult++;
			w320h180Result = new FiveAdW320H180(activity,
					activity.getResources().getString(R.string.Five_Slot_ID_Result));
			w320h180Result.loadAd();
		}

		Log.v(TAG,  w320h180Result.getState().name());
		
		// 広告ビューの中央下にバナーが表示されます。
		layoutResult.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		layoutResult.addView(w320h180Result, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		return layoutResult;
	}
	
	/**
	 * Same steps as getAdRectangleViewMenu for the Talk slot, using limitTalk.
	 */
	public static LinearLayout getAdRectangleViewTalk(Activity activity){

		layoutTalk = new LinearLayout(activity);
		layoutTalk.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		// 新しく 320x180 の広告ビューを作ります。
		w320h180Talk = new FiveAdW320H180(activity,
				activity.getResources().getString(R.string.Five_Slot_ID_Talk));
		w320h180Talk.loadAd();
		
		while(w320h180Talk.getState() == FiveAdState.ERROR && limitTalk <= 5){
			limitTalk++;
			w320h180Talk = new FiveAdW320H180(activity,
					activity.getResources().getString(R.string.Five_Slot_ID_Talk));
			w320h180Talk.loadAd();
		}
		
		Log.v(TAG,  w320h180Talk.getState().name());

		// 広告ビューの中央下にバナーが表示されます。
		layoutTalk.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		layoutTalk.addView(w320h180Talk, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		return layoutTalk;
	}
	
	public static void doOnCreate(Activity activity) {
		
		// The config is keyed by the Five_App_ID string and declares six formats, of which this
		// class itself creates only W320_H180 views.
		FiveAdConfig config = new FiveAdConfig(activity.getResources().getString(R.string.Five_App_ID));

		// 利用する広告フォーマットの宣言
		config.formats = EnumSet.of(FiveAdFormat.INTERSTITIAL_LANDSCAPE, FiveAdFormat.INTERSTITIAL_PORTRAIT,
				FiveAdFormat.IN_FEED, FiveAdFormat.BOUNCE, FiveAdFormat.W320_H180, FiveAdFormat.W300_H250);
		// SDK の初期化
		FiveAd.initialize(activity, config);
		// The singleton is read only after initialize has been given the config, and loading is
		// switched on through it.
		FiveAd singleton = FiveAd.getSingleton();
		singleton.enableLoading(true);
	}

	/**
	 * Replaces the ad in one existing slot: 1 Menu, 2 Setting, 3 Rest, 4 Pop, 5 Result, 6 Talk.
	 * The matching getAdRectangleView method must have run first, since each case calls removeView
	 * on the stored layout, which is null until then.
	 */
	public static void reloadAds(Activity activity, int reloadID) {
		switch(reloadID){
		case 1:
				// Resetting the counter gives each reload the full six retries, unlike a repeated
				// getter call, which keeps whatever count is left.
				limitMenu = 0;
				// The old view is detached before the new one is made, so the wrapper holds one ad
				// at a time while the wrapper itself stays where the caller put it.
				layoutMenu.removeView(w320h180Menu);
				w320h180Menu = new FiveAdW320H180(activity,
					activity.getResources().getString(R.string.Five_Slot_ID_Menu));
				w320h180Menu.loadAd();
				
				// Same bounded retry as in the getters: at most six new views while the state
				// reads ERROR.
				while(w320h180Menu.getState() == FiveAdState.ERROR && limitMenu <= 5){
					limitMenu++;
					w320h180Menu = new FiveAdW320H180(activity,
							activity.getResources().getString(R.string.Five_Slot_ID_Menu));
					w320h180Menu.loadAd();
				}
						
				Log.v(TAG,  w320h180Menu.getState().toString());
	
				layoutMenu.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				// The new view goes into the wrapper that is already on screen, so the caller does
				// not need to re-add anything.
				layoutMenu.addView(w320h180Menu, new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				
			break;
		// Cases 2 to 6 repeat case 1 step for step, each with its own layout, view, slot ID and
		// counter.
		case 2:
				limitSetting = 0;
				layoutSetting.removeView(w320h180Setting);
				w320h180Setting = new FiveAdW320H180(activity,
						activity.getResources().getString(R.string.Five_Slot_ID_Setting));
				w320h180Setting.loadAd();
				
				while(w320h180Setting.getState() == FiveAdState.ERROR && limitSetting <= 5){
					limitSetting++;
					w320h180Setting = new FiveAdW320H180(activity,
							activity.getResources().getString(R.string.Five_Slot_ID_Setting));
					w320h180Setting.loadAd();
				}
						
				Log.v(TAG,  w320h180Setting.getState().toString());
	
				layoutSetting.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				layoutSetting.addView(w320h180Setting, new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			break;
		case 3:
				limitRest = 0;
				layoutRest.removeView(w320h180Rest);
				w320h180Rest = new FiveAdW320H180(activity,
					activity.getResources().getString(R.string.Five_Slot_ID_Rest));
				w320h180Rest.loadAd();
				
				while(w320h180Rest.getState() == FiveAdState.ERROR && limitRest <= 5){
					limitRest++;
					w320h180Rest = new FiveAdW320H180(activity,
							activity.getResources().getString(R.string.Five_Slot_ID_Rest));
					w320h180Rest.loadAd();
				}
						
				Log.v(TAG,  w320h180Rest.getState().toString());

				layoutRest.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				layoutRest.addView(w320h180Rest, new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			break;
		case 4:
				limitPop = 0;
				layoutPop.removeView(w320h180Pop);
				w320h180Pop = new FiveAdW320H180(activity,
					activity.getResources().getString(R.string.Five_Slot_ID_Pop));
				w320h180Pop.loadAd();
				
				while(w320h180Pop.getState() == FiveAdState.ERROR && limitPop <= 5){
					limitPop++;
					w320h180Pop = new FiveAdW320H180(activity,
							activity.getResources().getString(R.string.Five_Slot_ID_Pop));
					w320h180Pop.loadAd();
				}
						
				Log.v(TAG,  w320h180Pop.getState().toString());

				layoutPop.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				layoutPop.addView(w320h180Pop, new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			break;
		case 5:
				limitResult = 0;
				layoutResult.removeView(w320h180Result);
				w320h180Result = new FiveAdW320H180(activity,
					activity.getResources().getString(R.string.Five_Slot_ID_Result));
				w320h180Result.loadAd();
				
				while(w320h180Result.getState() == FiveAdState.ERROR && limitResult <= 5){
					limitResult++;
					w320h180Result = new FiveAdW320H180(activity,
							activity.getResources().getString(R.string.Five_Slot_ID_Result));
					w320h180Result.loadAd();
				}
						
				Log.v(TAG,  w320h180Result.getState().toString());

				layoutResult.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				layoutResult.addView(w320h180Result, new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			break;
		case 6:
				limitTalk = 0;
				layoutTalk.removeView(w320h180Talk);
				w320h180Talk = new FiveAdW320H180(activity,
					activity.getResources().getString(R.string.Five_Slot_ID_Talk));
				w320h180Talk.loadAd();
				
				while(w320h180Talk.getState() == FiveAdState.ERROR && limitTalk <= 5){
					limitTalk++;
					w320h180Talk = new FiveAdW320H180(activity,
							activity.getResources().getString(R.string.Five_Slot_ID_Talk));
					w320h180Talk.loadAd();
				}
					
				Log.v(TAG,  w320h180Talk.getState().toString());
	
				// 広告ビューの中央下にバナーが表示されます。
				layoutTalk.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				layoutTalk.addView(w320h180Talk, new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			break;
			
			// Any other ID, including 0 or a negative value, leaves every slot unchanged.
			default:
		}
	}
	
	/**
	 * Lifecycle hook that only writes a verbose log line.
	 */
	public static void doOnStart(Activity activity) {
		Log.v(TAG, "doOnStart()");
		return;
	}

	/**
	 * Lifecycle hook that only writes a verbose log line.
	 */
	public static void doOnStop(Activity activity) {
		Log.v(TAG, "doOnStop()");
		return;
	}

	/**
	 * Debug-level logging shared by the listener callbacks; as an instance method it is reachable
	 * only through a FiveHelper instance.
	 */
	private void log(String msg) {
		Log.d(TAG, msg);
	}

	// 以降、FiveAdListener インタフェースを実装するメソッド。
	// 各種イベントに対してこれらのメソッドが呼び出されます。

	// 広告の読込が完了したら呼び出されます。
	@Override
	public void onFiveAdLoad(FiveAdInterface adObj) {
		// Each callback logs the event name and the slot ID of the ad that raised it, and does
		// nothing else.
		log("FiveHelper: onFiveAdLoad. " + adObj.getSlotId());
	}

	// 読込失敗時に呼び出されます。
	@Override
	public void onFiveAdError(FiveAdInterface adObj, ErrorCode errorCode) {
		// The error code is appended after the slot ID, giving lines such as "onFiveAdError.
		// <slotId>: <errorCode>".
		log("FiveHelper: onFiveAdError. " + adObj.getSlotId() + ": " + errorCode);
		
	}

	// ユーザが広告をクリックした際に呼び出されます。
	@Override
	public void onFiveAdClick(FiveAdInterface adObj) {
		log("FiveHelper: onFiveAdClick. " + adObj.getSlotId());
	}

	// 広告が閉じる際に呼び出されます。
	@Override
	public void onFiveAdClose(FiveAdInterface adObj) {
		log("FiveHelper: onFiveAdClose. " + adObj.getSlotId());
	}

	// 動画広告が開始する際に呼び出されます。
	@Override
	public void onFiveAdStart(FiveAdInterface adObj) {
		log("FiveHelper: onFiveAdStart. " + adObj.getSlotId());
	}

	// 広告が一時停止中を示す状態になった際に呼び出されます。
	@Override
	public void onFiveAdPause(FiveAdInterface adObj) {
		log("FiveHelper: onFiveAdPause. " + adObj.getSlotId());
	}

	// 広告が再び再生された際に呼び出されます。
	@Override
	public void onFiveAdResume(FiveAdInterface adObj) {
		log("FiveHelper: onFiveAdResume. " + adObj.getSlotId());
	}

	// 動画広告が最後まで視聴された際に呼び出されます。
	@Override
	public void onFiveAdViewThrough(FiveAdInterface adObj) {
		log("FiveHelper: onFiveAdViewThrough. " + adObj.getSlotId());
	}

	// リプレイ動画が表示された際に呼び出されます。
	@Override
	public void onFiveAdReplay(FiveAdInterface adObj) {
		log("FiveHelper: onFiveAdReplay. " + adObj.getSlotId());
	}
}
