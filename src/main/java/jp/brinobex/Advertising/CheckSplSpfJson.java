package jp.brinobex.Advertising;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Scanner;

import jp.brinobex.Anokure.R;

/**
 * The ad settings. They ship in res/raw/ad_settings.json; the first doOnCreate copies them into
 * the SharedPreferences PREFS_NAME, and every getter reads from there, so a changed preference
 * counts from the next read.
 */
public class CheckSplSpfJson {

    private static final String TAG = "CheckSplSpfJson";
    public static final String PREFS_NAME = "AdSettings";

    private static SharedPreferences prefs = null;

    /**
     * Runs on every scene and rectangle: after the first copy it only looks the preferences up.
     */
    public static void doOnCreate(Context context)
    {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (!prefs.getAll().isEmpty()) {
            return;
        }
        try (InputStream in = context.getResources().openRawResource(R.raw.ad_settings);
             Scanner scanner = new Scanner(in, "UTF-8")) {
            JSONObject json = new JSONObject(scanner.useDelimiter("\\A").next());
            SharedPreferences.Editor editor = prefs.edit();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                editor.putString(key, json.getString(key));
            }
            editor.commit();
            Log.v(TAG, "settings copied: " + json.length());
        } catch (JSONException | IOException e) {
            Log.e(TAG, "settings not read", e);
        }
    }

    /**
     * "0" when the key has no setting.
     */
    public static String getValueSpl(String key)
    {
        return prefs.getString(key, "0");
    }

    public static String getNewsType() { return getValueSpl("news_type"); }
    public static String getBannerType() { return getValueSpl("banner_type"); }
    public static String getAdSplashFrequency() { return getValueSpl("ad_splash_frequency"); }
    public static String getRectangleTypeMenu() { return getValueSpl("rectangle_type_menu"); }
    public static String getRectangleTypeSetting() { return getValueSpl("rectangle_type_setting"); }
    public static String getRectangleTypeRest() { return getValueSpl("rectangle_type_rest"); }
    public static String getRectangleTypePop() { return getValueSpl("rectangle_type_pop"); }
    public static String getRectangleTypeResult() { return getValueSpl("rectangle_type_result"); }

    /**
     * The splash types are null when unset: SplashAdManager then shows nothing.
     */
    public static String getSplashType() { return prefs.getString("splash_type", null); }
    public static String getSplashTypeRank() { return prefs.getString("splash_type_rank", null); }
}
