/*
 * Builds the bottom banner area for an activity and passes lifecycle calls on to the ad providers.
 * getView always returns a new RelativeLayout. Only when the device language is Japanese does it
 * load settings through CheckSplSpfJson and place either an AdStir view (type "S") or an
 * AdGeneration banner (type "AG") inside it, so other languages and any other type get an empty
 * container. doOnDestroy and doOnPause forward only to AdStirHelper, and doOnCreate only logs.
 */
package jp.brinobex.Advertising;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ad_stir.AdstirView;

import jp.brinobex.Advertising.Providers.AdGenerationHelper;
import jp.brinobex.Advertising.Providers.AdStirHelper;

public class BannerManager {

    private static final String TAG = "BannerManager";
    /**
     * Banner type codes compared with CheckSplSpfJson.getBannerType(); ADGENERATION holds the same
     * "AG" as FlagsManager.ADGENERATION.
     */
    private static final String ADSTIR = "S";
    private static final String ADGENERATION = "AG";

    public static void doOnCreate(Activity activity, FrameLayout mainLayout)
    {
        Log.v(TAG, "doOnCreate()");
    }
    public static void doOnDestroy(Activity activity)
    {
        AdStirHelper.doOnDestroy(activity);
    }
    public static void doOnPause(Activity activity)
    {
        AdStirHelper.doOnPause(activity);
    }

    /*=================================
     *  バナー広告を表示します。
     *===============================*/
    public static RelativeLayout getView(Activity activity)
    {
        RelativeLayout bannerLayout = new RelativeLayout(activity);
        bannerLayout.setContentDescription("bannerLayout");
        // Both providers' views are added with these same params, which pin them to the bottom and
        // center them horizontally inside the full-size container.
        RelativeLayout.LayoutParams bannerLayoutP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bannerLayoutP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bannerLayoutP.addRule(RelativeLayout.CENTER_HORIZONTAL);

        if(isJapaneseLanguage(activity)) {

            // On every Japanese-language call CheckSplSpfJson.doOnCreate runs before getBannerType
            // is read.
            CheckSplSpfJson.doOnCreate(activity);
            String type = CheckSplSpfJson.getBannerType();

            // AdStirバナー広告を表示する
            if (type.equals(ADSTIR)) {
                AdStirHelper.doOnCreate(activity);
                AdstirView adstirView = AdStirHelper.getView();
                bannerLayout.addView(adstirView, bannerLayoutP);
            // AdGenerationバナー広告を表示する

            } else if (type.equals(ADGENERATION)) {
                AdGenerationHelper.doOnCreate(activity);
                LinearLayout adGenView = AdGenerationHelper.getBannerView(activity);
                bannerLayout.addView(adGenView, bannerLayoutP);
            }
        }
        return bannerLayout;
    }

    /*=====================================
     * 表示言語を判定します
     *===================================*/
    public static boolean isJapaneseLanguage (Activity activity) {

        boolean flag = false;

        // 端末設定より言語を取得
        Resources res = activity.getResources();
        // Only the language part of the configuration locale is compared, so "ja" with any
        // country, for example ja_JP, counts as Japanese.
        String lang = res.getConfiguration().locale.getLanguage();

        // 日本語の場合は表示
        if (lang.equals("ja")) {
            flag = true;
            Log.d(TAG, "日本語");
        }
        return flag;
    }
}
