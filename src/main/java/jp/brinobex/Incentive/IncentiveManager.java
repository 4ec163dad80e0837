package jp.brinobex.Incentive;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Lifecycle hooks for incentive (reward) features; none is set up yet, so each only logs.
 */
public class IncentiveManager {

    private static final String TAG = "IncentiveManager";

    public static void doOnCreate(Activity activity, FrameLayout mainLayout)
    {
        Log.v(TAG, "doOnCreate()");
    }
    public static void doOnResume(Activity activity)
    {
        Log.v(TAG, "doOnResume()");
    }
    public static void doOnPause(Activity activity)
    {
        Log.v(TAG, "doOnPause()");
    }
}
