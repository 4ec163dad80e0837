package jp.brinobex.Advertising.Providers;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.heyzap.sdk.ads.BannerAdView;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.InterstitialAd;

import java.util.EventListener;

import jp.brinobex.Anokure.R;

/**
 * Static wrapper around the Heyzap SDK, holding one listener and one banner at a time.
 */
public class HeyzapHepler {
	private final static String TAG = "HeyzapHepler";
	
	private static final String TAG_INTERSTITIAL = "interstitial_tag";
	private static final String TAG_HOUSEAD = "housead_tag";
	private static BannerAdView banner = null;
	
	private static Activity activity = null;
	
	//-------------------インターフェイスの定義----//
		private static heyzapHelperListener listener = null;
	    
		/**
		 * compareShowInterstitial receives true when an interstitial is shown and false when it
		 * fails to show. House-ad results are never reported.
		 */
		public interface heyzapHelperListener extends EventListener {
			public void onBannerLoaded();
			public void compareShowInterstitial(boolean flag);
		}
		
		// コールバッグ設定用
		public static void setHeyzapHelperListener(heyzapHelperListener listener) {
			// Replaces any earlier listener; passing null stops the callbacks.
			HeyzapHepler.listener = listener;
		}
		// コールバッグ設定用
		public static heyzapHelperListener getHeyzapHelperListener() {
			return HeyzapHepler.listener;
		}
	//-------------------インターフェイス設定終了----//

	//-----------------------------------------------------

	/**
	 * Initializes the Heyzap SDK and registers the status callbacks.
	 */
	public static void doOnCreate(Activity activity) {
	
		Log.d(TAG, "doOnCreate() ");
		// Stored for getBannerView, which takes no activity, so this call must come first.
		HeyzapHepler.activity = activity;
		banner = null;
			
		if(HeyzapHepler.activity != null){
			
			Log.d(TAG, "start...");
			// start flags: 1
			HeyzapAds.start(HeyzapHepler.activity.getResources().getString(R.string.Heyzap_Publisher_Id), HeyzapHepler.activity, 1);
			// Setup callbacks
			setupCallbacks();
		}
	}
	
	//---------------------------------------------------
	public static void showInterstitial(final Activity activity){
		
		// Displays only if an ad is available at this moment; otherwise nothing is shown and
		// nothing retries. After a display it fetches again so a later call can find an ad ready.
		Log.d(TAG, "showInterstitial() ");
		// Precache an interstitial ad
		InterstitialAd.fetch(TAG_INTERSTITIAL);

		// Check if we have an ad available, and if we do, display it
		if (InterstitialAd.isAvailable(TAG_INTERSTITIAL)){
			InterstitialAd.display(activity, TAG_INTERSTITIAL);
			InterstitialAd.fetch(TAG_INTERSTITIAL);
		}
	}
	
	//------------------------------------------------------------------
	// ハウス広告を挟む場合
	public static void showInterstitialHouseAd(final Activity activity){
		
		// The availability check runs once, 2500 ms after the fetch. If no ad is ready then,
		// nothing is shown.
		Log.d(TAG, "showInterstitialHouseAd() ");
		
		InterstitialAd.fetch(TAG_HOUSEAD);

		// Wait for the fetch before trying to display on the UI thread
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2500);
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if (InterstitialAd.isAvailable(TAG_HOUSEAD)){
								InterstitialAd.display(activity, TAG_HOUSEAD);
							}
						}
					});
				} catch (InterruptedException e) {
					// An interrupt skips the display entirely.
					Log.e(TAG, "IE:" + e.toString());
				}
			}
		});

		thread.start();
	}
	
	//-------------------------------------------------------------------------------
	public static LinearLayout getBannerView(){
	
		Log.d(TAG, "getBannerView() ");
		
		// Each call builds a new banner and a new layout and overwrites the static banner
		// reference.
		banner = new BannerAdView(activity);
	
		HeyzapAds.BannerOptions bannerOptions = banner.getBannerOptions();
		
		// Facebook Audience Network 
		bannerOptions.setFacebookBannerSize(HeyzapAds.CreativeSize.BANNER_HEIGHT_50);
		
		// Admob
		bannerOptions.setAdmobBannerSize(HeyzapAds.CreativeSize.SMART_BANNER);
		
		
		LinearLayout bannerLayout = new LinearLayout(activity);
		
	    if(bannerLayout != null ){
			//広告ビューの中央下にバナーが表示されます。
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			bannerLayout.addView(banner, params);
	    }
	
		/**
		 * Loads a banner ad.
		 */
		banner.load();
		
		if(banner != null){
			HeyzapAds.BannerListener bannerListener = new HeyzapAds.BannerListener() {

				// Invoked after an ad has successfully loaded.
				@Override
				public void onAdLoaded(BannerAdView ad) {
					Log.d(TAG+"_banner", "onAdLoaded()");
					// The listener may not be set, so it is checked on each callback.
					if(listener != null){
						listener.onBannerLoaded();
					}
				}

				// Invoked after an error occurred when loading/showing the ad.
				@Override
				public void onAdError(BannerAdView ad, HeyzapAds.BannerError error) {
					Log.d(TAG+"_banner", "onAdError()");
					Log.d(TAG+"_banner", "onAdError() Error : " + error.getErrorMessage());
				}

				// Invoked after an ad has been clicked.
				@Override
				public void onAdClicked(BannerAdView ad) {
					Log.d(TAG+"_banner", "onAdClicked()");
				}
			};
	
			banner.setBannerListener(bannerListener);
		}

		return bannerLayout;
	}

	//-----------------------------------------------------------------------------
	private static void setupCallbacks(){
		HeyzapAds.OnStatusListener statusListener = new HeyzapAds.OnStatusListener() {
		    private final static String _TAG = TAG+"_status";
			
			/**
			 * Invoked after an ad has been fetched and is available to be shown
			 */
			@Override
			public void onAvailable(String tag) {
				Log.d(_TAG, "onAvailable() tag: " + tag);
			}

			/**
			 * Invoked after we failed to fetch an ad.
			 */
			@Override
			public void onFailedToFetch(String tag) {
				Log.d(_TAG, "onFailedToFetch() tag: " + tag);
			}

			/**
			 * Invoked after an ad is shown.
			 */
			@Override
			public void onShow(String tag) {
				Log.d(_TAG, "onShow() tag: " + tag);
				// Only the interstitial tag is forwarded; house-ad events are just logged.
				if(tag.equals(TAG_INTERSTITIAL)){
					if(listener != null){
						listener.compareShowInterstitial(true);
					}
				}
			}

			/**
			 * Invoked after we attempted to an ad but FailedToShow
			 */
			@Override
			public void onFailedToShow(String tag) {
				Log.d(_TAG, "onFailedToShow() tag: " + tag);
				if(tag.equals(TAG_INTERSTITIAL)){
					if(listener != null){
						listener.compareShowInterstitial(false);
					}
				}
			}

			/**
			 * Invoked after an ad is hidden.
			 */
			@Override
			public void onHide(String tag) {
				Log.d(_TAG, "onHide() tag: " + tag);
			}

			/**
			 * Invoked after an ad has been clicked.
			 */
			@Override
			public void onClick(String tag) {
				Log.d(_TAG, "onClick() tag: " + tag);
			}

			/**
			 * Invoked after an audio ad has started.
			 */
			@Override
			public void onAudioStarted() {
				Log.d(_TAG, "onAudioStarted()");
			}

			/**
			 * Invoked after an audio ad has finished.
			 */
			@Override
			public void onAudioFinished() {
				Log.d(_TAG, "onAudioFinished()");
			}
		};
		InterstitialAd.setOnStatusListener(statusListener);
	}

}
