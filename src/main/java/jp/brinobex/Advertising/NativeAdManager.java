/*
 * Native ad entry points: doOnCreate only logs, doOnDestroy and doOnPause do nothing, and
 * getBannerView returns a new RelativeLayout with no child views.
 */
package jp.brinobex.Advertising;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class NativeAdManager {

    private static final String TAG = "NativeAdManager";

    public static void doOnCreate(Activity activity, FrameLayout mainLayout)
    {
        Log.v(TAG, "doOnCreate()");
    }
    public static void doOnDestroy(Activity activity)
    {

    }
    public static void doOnPause(Activity activity)
    {

    }
    /*=================================
     * ネイティブ広告を取得します。
     *===============================*/
    public static RelativeLayout getBannerView(Activity activity)
    {
        Log.v(TAG, "getBannerView()");

        // Each call builds a fresh layout with no children, so callers always get an empty view
        // with the content description "bannerLayout".
        RelativeLayout bannerLayout = new RelativeLayout(activity);
        bannerLayout.setContentDescription("bannerLayout");
        RelativeLayout.LayoutParams bannerLayoutP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bannerLayoutP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bannerLayoutP.addRule(RelativeLayout.CENTER_HORIZONTAL);

        return bannerLayout;
    }

}
