package jp.brinobex.Advertising.Providers;

import android.app.Activity;

import jp.brinobex.Advertising.CheckSplSpfJson;

/**
 * The house-ad entry of the ad settings (house_ad_flg, _scheme, _title, _url).
 */
public class HouseAdHelperJsonChecker {

    public HouseAdHelperJsonChecker(Activity activity)
    {
        CheckSplSpfJson.doOnCreate(activity);
    }

    // "1" turns the house ad on.
    public boolean checkFlg() { return "1".equals(CheckSplSpfJson.getValueSpl("house_ad_flg")); }

    // The advertised app's package; never null.
    public String getScheme() { return CheckSplSpfJson.getValueSpl("house_ad_scheme"); }

    public String getTitle() { return CheckSplSpfJson.getValueSpl("house_ad_title"); }

    public String getUrl() { return CheckSplSpfJson.getValueSpl("house_ad_url"); }
}
