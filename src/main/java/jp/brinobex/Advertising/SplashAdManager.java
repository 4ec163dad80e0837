/*
 * Decides when and which splash or full-screen ad to show, and hands it to a provider helper
 * together with an optional close listener. Settings come from CheckSplSpfJson, which doOnCreate
 * loads. showOptionalAd shows an ad only when the counter is a multiple of the frequency and picks
 * the provider from the configured type. showOptionalAdRank skips the counter and uses a separate
 * rank type. Non-Japanese devices and unmatched types fall back to AdMob.
 */
package jp.brinobex.Advertising;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;

import java.util.EventListener;
import java.util.Locale;

import jp.brinobex.Advertising.Providers.AdmobHelper;
import jp.brinobex.Advertising.Providers.AppLovinHelper;
import jp.brinobex.Advertising.Providers.IMobileHelper;
import jp.brinobex.Advertising.Providers.NendHelper;

public class SplashAdManager {

    private static final String TAG = "SplashAdManager";

    /**
     * Splash type codes matched in the switch statements; the fullscreen variants add "F" to the
     * base code, and any code not listed here is shown through AdMob.
     */
    private static final String IMOBILE = "I";
    private static final String IMOBILE_FULLSCREEN = "IF";
    private static final String NEND = "N";
    private static final String NEND_FULLSCREEN = "NF";
    private static final String APPLOVIN = "L";
    private static final String ADMOB = "AM";

    /*=========================================================================
     * アクティビティ : onCreate() に記述
     *   1. 初期化
     *=======================================================================*/
    public static void doOnCreate(Activity activity)
    {
        CheckSplSpfJson.doOnCreate(activity);
    }

    /*==================================================
     * アクティビティ : onBackPressed() に記述
     *================================================*/
    public static void doOnBackPressed(Activity activity)
    {
    }

    /*=========================================================================
     *  イベント回数に応じて スプラッシュ広告 を表示します。
     *  ( 指定のカウンタの値が表示頻度の倍数に達したときに表示します。頻度が0の場合は3を使用します )
     *=======================================================================*/
    public static void showOptionalAd(Activity activity, int counter) {
        // The two-argument form passes a null listener on to the provider helper.
        showOptionalAd(activity, counter, null);
        // lisner が null の場合次の画面へ遷移してください
    }
    public static void showOptionalAd(Activity activity, int counter, final SplashAdListener lisner)
    {
        Log.d(TAG, "showOptionalAd:" + counter);
        String adSplashFrequency = CheckSplSpfJson.getAdSplashFrequency();
        Log.d(TAG, "adSplashFrequency:" + adSplashFrequency);
        // parseInt throws NumberFormatException if the stored frequency is not a decimal integer,
        // so the settings value must be numeric.
        int freqInt = Integer.parseInt(adSplashFrequency);
        int frequency;
        // A frequency of 0 is treated as 3 here, so counters 0, 3 and 6 show an ad while 1, 2 and
        // 4 do not; showOptionalAdRank treats 0 as off instead.
        if(freqInt == 0) {
            frequency = 3;
        } else {
            frequency = freqInt;
        }
		/*
		 * 取得した表示頻度で表示するか判定する
		 */
        if(counter % frequency == 0) {

            if (isJapaneseLanguage(activity)) {

                String prefsName = CheckSplSpfJson.getSplashType();
                // A null type shows no ad at all, even on a Japanese device, and the listener is
                // not called.
                if(prefsName != null) {
                    Locale l = Locale.getDefault();
                    // Besides the language check, the default locale must equal Locale.JAPAN
                    // (ja_JP); a "ja" device with another country or none gets AdMob.
                    if (l.equals(Locale.JAPAN)) {
                        switch (prefsName) {
                            case IMOBILE:
                                showIMobileOptionalAd(activity, lisner);
                                break;
                            case IMOBILE_FULLSCREEN:
                                showIMobileFullScreenAd(activity, lisner);
                                break;
                            case NEND:
                                showNendOptionalAd(activity, lisner);
                                break;
                            case NEND_FULLSCREEN:
                                showNendFullScreenAd(activity, lisner);
                                break;
                            case APPLOVIN:
                                showAppLovinOptionalAd(activity, lisner);
                                break;
                            case ADMOB:
                                showAdmobOptionalAd(activity, lisner);
                                break;
                            default:
                                showAdmobOptionalAd(activity, lisner);
                                break;
                        }
                    } else {
                        showAdmobOptionalAd(activity, lisner);
                    }
                }
            } else {
                showAdmobOptionalAd(activity, lisner);
            }
        }
    }
    /**
     * Shows an ad on every call whose frequency is non-zero, with no counter test, and chooses the
     * provider from the rank type rather than the splash type.
     */
    public static void showOptionalAdRank(Activity activity, final SplashAdListener lisner)
    {
        Log.d(TAG, "showOptionalAdRank");
        String splashType = CheckSplSpfJson.getSplashTypeRank();
        Log.d(TAG, "splashTypeRankStr:" + splashType);
        String adSplashFrequency = CheckSplSpfJson.getAdSplashFrequency();
        int freqInt = Integer.parseInt(adSplashFrequency);
        // 頻度が0の場合はスプラッシュ広告を表示しない
        if(freqInt != 0)
        {
            if(isJapaneseLanguage(activity)) {
                String prefsName = CheckSplSpfJson.getSplashTypeRank();
                if (prefsName != null) {
                    // This switch has no APPLOVIN case, so a rank type of "L" falls to the default
                    // and shows AdMob.
                    switch (prefsName) {
                        case IMOBILE:
                            showIMobileOptionalAd(activity, lisner);
                            break;
                        case IMOBILE_FULLSCREEN:
                            showIMobileFullScreenAd(activity, lisner);
                            break;
                        case NEND:
                            showNendOptionalAd(activity, lisner);
                            break;
                        case NEND_FULLSCREEN:
                            showNendFullScreenAd(activity, lisner);
                            break;
                        case ADMOB:
                            showAdmobOptionalAd(activity, lisner);
                            break;
                        default:
                            showAdmobOptionalAd(activity, lisner);
                            break;
                    }
                }
            } else {
                showAdmobOptionalAd(activity, lisner);
            }
        }
    }
    /*=====================================
     * アイモバイルスプラッシュを表示します。
     *===================================*/
    public static void showIMobileOptionalAd(final Activity activity, SplashAdListener lisner)
    {
        // Each show method only forwards to its provider helper, which decides when and how the
        // listener is used.
        IMobileHelper.showSplashOnDemand(activity, lisner);
    }
    /*=====================================
     * アイモバイルフルスクリーンを表示します。
     *===================================*/
    public static void showIMobileFullScreenAd(Activity activity, SplashAdListener lisner)
    {
        IMobileHelper.showFullScreenOnDemand(activity, lisner);
    }
    /*=========================================
     * NEND基本スプラッシュを表示します。
     *=======================================*/
    public static void showNendOptionalAd (Activity activity, SplashAdListener lisner) { NendHelper.showAd(activity, lisner); }
    /*=========================================
     * NENDフルスクリーンを表示します。
     *=======================================*/
    public static void showNendFullScreenAd (Activity activity,SplashAdListener lisner)
    {
        NendHelper.showFullScreenAd(activity, lisner);
    }
    /*=========================================
     * APPLOVINBASEスプラッシュを表示します。
     *=======================================*/
    public static void showAppLovinOptionalAd (Activity activity, SplashAdListener lisner) { AppLovinHelper.showAd(activity, lisner); }
    /*=====================================
     * ADMOBスプラッシュを表示します。
     *===================================*/
    public static void showAdmobOptionalAd (Activity activity, SplashAdListener lisner) { AdmobHelper.showAd(activity, lisner); }
    /*=====================================
     * 表示言語を判定します
     *===================================*/
    public static boolean isJapaneseLanguage (Activity activity) {

        boolean flag = false;

        // 端末設定より言語を取得
        Resources res = activity.getResources();
        // Same test as BannerManager.isJapaneseLanguage: only the language code is compared, so
        // "ja" with any country returns true.
        String lang = res.getConfiguration().locale.getLanguage();

        // 日本語の場合は表示
        if (lang.equals("ja")) {
            flag = true;
            Log.d(TAG, "日本語");
        }
        return flag;
    }
    /*=========================================
     * 各スプラッシュ広告を閉じるタイミングのリスナー
     *=======================================*/
    public interface SplashAdListener extends EventListener {

        /**
         * Passed through unchanged to every provider helper; onClose is its only callback.
         */
        void onClose();

    }
}
