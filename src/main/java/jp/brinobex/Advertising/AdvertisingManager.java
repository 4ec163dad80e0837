package jp.brinobex.Advertising;

import android.app.Activity;
import android.widget.FrameLayout;

import jp.brinobex.Advertising.Providers.AdGenerationHelper;
import jp.brinobex.Advertising.Providers.FiveHelper;
import jp.brinobex.Advertising.Providers.HeyzapHepler;
import jp.brinobex.Advertising.Providers.NyokiAdHelper;

/**
 * Hands each of the activity's lifecycle calls on to the ad classes that need it.
 */
public class AdvertisingManager {

    /**
     * The settings come first; SceneManager lays its overlay before setWindowSize, FiveHelper
     * initializes the SDK before any Five view loads, and NyokiAdHelper is ready before setScene
     * calls showGenuineAd.
     */
    public static void doOnCreate(Activity activity, FrameLayout mainLayout)
    {
        CheckSplSpfJson.doOnCreate(activity);
        SceneManager.doOnCreate(activity, mainLayout);
        SplashAdManager.doOnCreate(activity);
        BannerManager.doOnCreate(activity, mainLayout);
        NativeAdManager.doOnCreate(activity, mainLayout);
        FiveHelper.doOnCreate(activity);
        NyokiAdHelper.doOnCreate(activity);
        HeyzapHepler.doOnCreate(activity);
    }
    public static void doOnStart(Activity activity)
    {
        FiveHelper.doOnStart(activity);
    }
    public static void doOnResume(Activity activity)
    {
        AdGenerationHelper.doOnResume();
    }
    public static void doOnPause(Activity activity)
    {
        AdGenerationHelper.doOnPause();
        BannerManager.doOnPause(activity);
        NativeAdManager.doOnPause(activity);
    }
    public static void doOnStop(Activity activity)
    {
        FiveHelper.doOnStop(activity);
        AdGenerationHelper.doOnStop();
    }
    public static void doOnDestroy(Activity activity)
    {
        BannerManager.doOnDestroy(activity);
        NativeAdManager.doOnDestroy(activity);
    }
    public static void doOnWindowFocusChanged(Activity activity, boolean hasFocus)
    {
        SceneManager.doOnWindowFocusChanged(activity, hasFocus);
    }
    public static void doOnBackPressed(Activity activity)
    {
        SplashAdManager.doOnBackPressed(activity);
    }
}
