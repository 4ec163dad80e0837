/*
 * Keeps one AdStir view in a static field: doOnCreate builds it from the media code resource,
 * getView sets its gravity and returns it, and the pause and destroy hooks call
 * AdstirTerminate.init.
 */
package jp.brinobex.Advertising.Providers;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;

import com.ad_stir.AdstirTerminate;
import com.ad_stir.AdstirView;

import jp.brinobex.Anokure.R;

public class AdStirHelper {
	
		private static String TAG = "AdStirHelper";
		private static AdstirView adstirView;

		public static void doOnCreate(Activity activity)
		{
				Log.v(TAG, "doOnCreate() :: Initializing AdStir... ID ='"+activity.getResources().getString(R.string.AdStir_MediaCode)+"'");
			adstirView = new AdstirView(activity, activity.getResources().getString(R.string.AdStir_MediaCode), 1);
		}
		/**
		 * doOnCreate must run first; until then, and after doOnDestroy clears the field,
		 * adstirView is null here.
		 */
		public static AdstirView getView()
		{
				adstirView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				return adstirView;
		}
		public static void doOnDestroy(Activity activity)
		{
			// Pause and destroy make the same AdstirTerminate.init call; destroy also lets go of the view.
			AdstirTerminate.init(activity);
			adstirView = null;
		}
		public static void doOnPause(Activity activity)
		{
			AdstirTerminate.init(activity);
		}

}
