/*
 * Creates AdGeneration ad views and starts or stops them with the activity lifecycle. Each getter
 * builds a new ADG and stores it in its own static field. It sets a location id from string
 * resources and a frame size (SP for the banner, RECT for the five rectangles), attaches a
 * listener that restarts the ad after most load failures, and returns it wrapped in a
 * bottom-centered LinearLayout. doOnResume and doOnPause then act on whatever instances the six
 * fields hold at that moment, so they reach only the most recently created view of each slot.
 */
package jp.brinobex.Advertising.Providers;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;

import jp.brinobex.Anokure.R;

public class AdGenerationHelper {

    private static final String TAG = "AdGenerationHelper";

    /**
     * One static slot per ad placement. Each starts null and is overwritten, not added to, every
     * time its getter runs, so the activity that built a view stays referenced until the slot is
     * replaced.
     */
    private static ADG adgRectangleMenu = null;
    private static ADG adgRectangleSetting = null;
    private static ADG adgRectangleRest = null;
    private static ADG adgRectanglePop = null;
    private static ADG adgRectangleResult = null;
    private static ADG adgBanner = null;

    /**
     * doOnCreate and doOnStop are empty; all setup happens in the getters.
     */
    public static void doOnCreate(Activity activity)
    {

    }

    public static void doOnStop()
    {

    }
    public static void doOnResume()
    {
        // The single null check on adgBanner stands for all six fields: start() is called on each
        // rectangle field directly, so getBannerView and all five rectangle getters must have run
        // before this is called.
        if(adgBanner != null) {
            adgBanner.start();
            adgRectangleMenu.start();
            adgRectangleSetting.start();
            adgRectangleRest.start();
            adgRectanglePop.start();
            adgRectangleResult.start();
        }
    }
    public static void doOnPause()
    {
        // Mirrors doOnResume with stop() and has the same precondition; nothing is released, so a
        // later doOnResume can restart the same instances.
        if(adgBanner != null) {
            adgBanner.stop();
            adgRectangleMenu.stop();
            adgRectangleSetting.stop();
            adgRectangleRest.stop();
            adgRectanglePop.stop();
            adgRectangleResult.stop();
        }
    }
    /*=========================================================================
     * バナーを表示します。
     *=======================================================================*/
    public static LinearLayout getBannerView(Activity activity)
    {
        Log.v(TAG, "Showing AdGeneration Banner ...");

        // Set activity Layout
        LinearLayout lLayout = new LinearLayout(activity);
        lLayout.setLayoutParams(new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Create View
        adgBanner = new ADG(activity);
        adgBanner.setLocationId(activity.getResources().getString(R.string.AdGene_BannerID));
        // SP is the banner frame size; the rectangle getters use RECT instead, each with its own
        // location id.
        adgBanner.setAdFrameSize(ADG.AdFrameSize.SP);
        adgBanner.setAdListener(new ADGListener() {

            @Override
            public void onReceiveAd() {
                Log.v(TAG, "On ReceiveBannerAD ...");
            }

            @Override
            public void onFailedToReceiveAd(ADGConsts.ADGErrorCode code) {

                Log.v(TAG, "Error " + code);

                // NEED_CONNECTION and EXCEED_LIMIT leave the ad stopped, and any other error code
                // calls start() again to retry the load, with no count of attempts. For example, a
                // failure with some other code triggers an immediate restart, and if that fails
                // too the listener runs again.
                switch (code) {
                    case NEED_CONNECTION:
                    case EXCEED_LIMIT:
                        break;
                    default:
                        // The null check reads the static field at failure time, so the retry
                        // starts the instance stored now, which is a newer one if getBannerView
                        // has been called again since.
                        if(adgBanner != null) adgBanner.start();
                        break;
                }
            }
        });

        lLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Returning the wrapper rather than the ADG itself lets callers add it with their own
        // layout params, as BannerManager does.
        lLayout.addView(adgBanner, new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return lLayout;
    }
    /**
     * Same build as getBannerView but with the RECT frame size and the menu location id; its
     * listener applies the same retry rule to adgRectangleMenu.
     */
    public static LinearLayout getRectangleViewMenu(Activity activity)
    {

        Log.v(TAG, "On start rect menu ...");

        LinearLayout lLayout = new LinearLayout(activity);
        lLayout.setLayoutParams(new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        adgRectangleMenu = new ADG(activity);
        adgRectangleMenu.setLocationId(activity.getResources().getString(R.string.AdGene_RectangleID_Menu));
        adgRectangleMenu.setAdFrameSize(ADG.AdFrameSize.RECT);
        adgRectangleMenu.setAdListener(new ADGListener() {

            @Override
            public void onReceiveAd() {
                Log.v(TAG, "On ReceiveMenuAD ...");
            }

            @Override
            public void onFailedToReceiveAd(ADGConsts.ADGErrorCode code) {

                Log.v(TAG, "Error " + code);

                switch (code) {
                    case NEED_CONNECTION:
                    case EXCEED_LIMIT:
                        break;
                    default:
                        if(adgRectangleMenu != null) adgRectangleMenu.start();
                        break;
                }
            }
        });

        lLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lLayout.addView(adgRectangleMenu, new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return lLayout;
    }
    /**
     * Rectangle ad for the settings slot; repeated calls replace adgRectangleSetting, so only the
     * newest view follows pause and resume.
     */
    public static LinearLayout getRectangleViewSetting(Activity activity)
    {
        Log.v(TAG, "On start rect setting ...");

        LinearLayout lLayout = new LinearLayout(activity);
        lLayout.setLayoutParams(new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        adgRectangleSetting = new ADG(activity);
        adgRectangleSetting.setLocationId(activity.getResources().getString(R.string.AdGene_RectangleID_Setting));
        adgRectangleSetting.setAdFrameSize(ADG.AdFrameSize.RECT);
        adgRectangleSetting.setAdListener(new ADGListener() {

            @Override
            public void onReceiveAd() {
                Log.v(TAG, "On ReceiveSettingAD ...");
            }

            @Override
            public void onFailedToReceiveAd(ADGConsts.ADGErrorCode code) {

                Log.v(TAG, "Error " + code);

                // Same retry split as the banner: connection and limit errors stop here, and all
                // others restart adgRectangleSetting.
                switch (code) {
                    case NEED_CONNECTION:
                    case EXCEED_LIMIT:
                        break;
                    default:
                        if(adgRectangleSetting != null) adgRectangleSetting.start();
                        break;
                }
            }
        });

        lLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lLayout.addView(adgRectangleSetting, new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return lLayout;
    }
    /**
     * Rectangle ad for the rest slot, identical to the menu one apart from its resource id
     * R.string.AdGene_RectangleID_Rest and its field.
     */
    public static LinearLayout getRectangleViewRest(Activity activity)
    {
        Log.v(TAG, "On start rect rest ...");

        LinearLayout lLayout = new LinearLayout(activity);
        lLayout.setLayoutParams(new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        adgRectangleRest = new ADG(activity);
        adgRectangleRest.setLocationId(activity.getResources().getString(R.string.AdGene_RectangleID_Rest));
        adgRectangleRest.setAdFrameSize(ADG.AdFrameSize.RECT);
        adgRectangleRest.setAdListener(new ADGListener() {

            @Override
            public void onReceiveAd() {
                Log.v(TAG, "On ReceiveRestAD ...");
            }

            @Override
            public void onFailedToReceiveAd(ADGConsts.ADGErrorCode code) {

                Log.v(TAG, "Error " + code);

                switch (code) {
                    case NEED_CONNECTION:
                    case EXCEED_LIMIT:
                        break;
                    default:
                        if(adgRectangleRest != null) adgRectangleRest.start();
                        break;
                }
            }
        });

        lLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lLayout.addView(adgRectangleRest, new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return lLayout;
    }
    /**
     * Popup rectangle ad, which reads its location id from R.string.AdGene_RectangleID_Popup and
     * is stored in adgRectanglePop.
     */
    public static LinearLayout getRectangleViewPop(Activity activity)
    {
        Log.v(TAG, "On start rect pop ...");

        LinearLayout lLayout = new LinearLayout(activity);
        lLayout.setLayoutParams(new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        adgRectanglePop = new ADG(activity);
        adgRectanglePop.setLocationId(activity.getResources().getString(R.string.AdGene_RectangleID_Popup));
        adgRectanglePop.setAdFrameSize(ADG.AdFrameSize.RECT);
        adgRectanglePop.setAdListener(new ADGListener() {

            @Override
            public void onReceiveAd() {
                Log.v(TAG, "On ReceivePopAD ...");
            }

            @Override
            public void onFailedToReceiveAd(ADGConsts.ADGErrorCode code) {

                Log.v(TAG, "Error " + code);

                switch (code) {
                    case NEED_CONNECTION:
                    case EXCEED_LIMIT:
                        break;
                    default:
                        if(adgRectanglePop != null) adgRectanglePop.start();
                        break;
                }
            }
        });

        lLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lLayout.addView(adgRectanglePop, new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return lLayout;
    }
    /**
     * Result-slot rectangle ad. Like the others it must be built before doOnResume or doOnPause
     * runs, since those call it without a null check of their own.
     */
    public static LinearLayout getRectangleViewResult(Activity activity)
    {
        Log.v(TAG, "On start rect result ...");

        LinearLayout lLayout = new LinearLayout(activity);
        lLayout.setLayoutParams(new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        adgRectangleResult = new ADG(activity);
        adgRectangleResult.setLocationId(activity.getResources().getString(R.string.AdGene_RectangleID_Result));
        adgRectangleResult.setAdFrameSize(ADG.AdFrameSize.RECT);
        adgRectangleResult.setAdListener(new ADGListener() {

            @Override
            public void onReceiveAd() {
                Log.v(TAG, "On ReceiveResultAD ...");
            }

            @Override
            public void onFailedToReceiveAd(ADGConsts.ADGErrorCode code) {

                Log.v(TAG, "Error " + code);

                switch (code) {
                    case NEED_CONNECTION:
                    case EXCEED_LIMIT:
                        break;
                    default:
                        // Restarting through the field, not a captured local, keeps retries on the
                        // result view stored at that moment.
                        if(adgRectangleResult != null) adgRectangleResult.start();
                        break;
                }
            }
        });

        lLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lLayout.addView(adgRectangleResult, new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return lLayout;
    }

}
