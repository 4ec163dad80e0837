/*
 * Places advertisement views over the game's main layout and switches which of them are visible
 * according to the game's current scene code. doOnCreate must run first to attach a full-screen
 * RelativeLayout to the main FrameLayout. setWindowSize then records the game's design resolution
 * and, on the UI thread, builds into it the top banner (layout type "A" only), the bottom banner
 * and six rectangle containers, before resetting to the CLEAR scene. Every position helper scales
 * design units to screen pixels by dividing by that stored resolution and multiplying by the
 * display metrics. setScene then shows or hides each container per scene on the UI thread and
 * hides the talk rectangle, which showTalkRect can also slide in and out. All state is static, so
 * one set of views is shared by every caller of the class.
 */
package jp.brinobex.Advertising;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tenjin.android.TenjinSDK;

import jp.brinobex.Advertising.Providers.AdGenerationHelper;
import jp.brinobex.Advertising.Providers.FiveHelper;
import jp.brinobex.Advertising.Providers.HouseAdHelper;
import jp.brinobex.Advertising.Providers.IMobileHelper;
import jp.brinobex.Advertising.Providers.NendHelper;
import jp.brinobex.Advertising.Providers.NyokiAdHelper;
import jp.brinobex.Anokure.R;

/**
 * Holds only static members; every method is called on the class and works on the shared fields
 * below.
 */
public class SceneManager {

    private final static String TAG = "SceneManager";

    /**
     * Design-space height of the game screen, set by setWindowSize. Every vertical conversion
     * divides by it, so it must be set before any layout helper or showTalkRect runs. Example:
     * with 640 here and a 1920-pixel display, a design offset of 185 becomes 185 / 640 * 1920 =
     * 555 pixels.
     */
    private static float WINDOW_HEIGHT;
    /**
     * Design-space width, the horizontal counterpart used by createRectLayoutByMargins and
     * createRectLayoutBySize.
     */
    private static float WINDOW_WIDTH;
    /**
     * Last scene code passed to setScene, stored before any visibility change is posted.
     */
    public static int currentScene;

    /**
     * Defaults used by the shorter getDynamicIcon overloads: opaque black title colour, titles
     * hidden, one icon, 57 as the size handed to IMobileHelper, and horizontal arrangement.
     */
    private static int titleColor = 0xff000000;
    private static boolean titleVisible = false;
    private static int icons = 1;
    private static int iconSize = 57;
    private static int orientation = LinearLayout.HORIZONTAL;
    /**
     * Root container created by doOnCreate; every ad view built in setWindowSize is added to it,
     * so doOnCreate has to come first.
     */
    private static RelativeLayout fullLayout = null;
    /**
     * Built only when the Layout_Type string resource is "A"; setScene touches it only under the
     * same check.
     */
    private static RelativeLayout bannerTop = null;
    private static RelativeLayout bannerBottom = null;
    /**
     * setScene toggles the menu, setting, rest, pop and result containers between VISIBLE and
     * GONE; the talk container is driven by showTalkRect instead.
     */
    private static RelativeLayout rectangleAdViewMenu = null;
    private static RelativeLayout rectangleAdViewSetting = null;
    private static RelativeLayout rectangleAdViewRest = null;
    private static RelativeLayout rectangleAdViewPop = null;
    private static RelativeLayout rectangleAdViewResult = null;
    private static RelativeLayout rectangleAdViewTalk = null;

    //画面遷移コード num of scene codes
    enum GameSceneCode {
        /**
         * Each constant carries the integer code the game passes to setScene; CLEAR (99) matches
         * no branch there and so takes the default layout.
         */
        SCENE_INGAME(0),
        SCENE_TITLE(1),
        SCENE_ENDING(2),
        SCENE_MENU(3),
        SCENE_PAUSE(4),
        SCENE_SELECT(5),
        SCENE_MENU_POPUP(6),
        SCENE_REST(7),
        SCENE_SETTING(8),
        SCENE_TALK_POPUP(9),
        CLEAR(99);


        private int value;
        GameSceneCode(int value) {
            this.value = value;
        }

        int getValue() {
            return value;
        }
        /**
         * Compares the raw int, so setScene can test an incoming code without converting it to a
         * constant; a code with no constant simply fails every test.
         */
        boolean isEquals(int num) {
            return (value == num);
        }
    }

    public static void doOnWindowFocusChanged(Activity activity, boolean hasFocus) { }

    /**
     * Must be called once before setWindowSize. The overlay is appended as the last child of
     * mainLayout, so in the FrameLayout it draws above any children already present.
     */
    public static void doOnCreate(Activity activity, FrameLayout mainLayout){
        Log.v(TAG, "onCreate");
        fullLayout = new RelativeLayout(activity);
        fullLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        ));
        fullLayout.setContentDescription("advertisingLayout");
        mainLayout.addView(fullLayout);
    }

    /**
     * Records the design resolution immediately, then builds all ad containers on the UI thread
     * and resets to the CLEAR scene.
     */
    public static void setWindowSize(final Activity activity, float width, float height){
        Log.v(TAG, "setWindowSize " + width + "x" + height);
        WINDOW_WIDTH = width;
        WINDOW_HEIGHT = height;

        // Views can only be created and attached on the UI thread. runOnUiThread runs this inline
        // when already there and otherwise queues it; in both cases it finishes before the
        // visibility runnable that setScene posts below.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                final int rect_y_menu = (int) (SceneManager.WINDOW_HEIGHT / 2) + (int) (5 * dm.density);
                final int rect_y_setting = (int) ((SceneManager.WINDOW_HEIGHT / 2) + 20);
                if (activity.getResources().getString(R.string.Layout_Type).equals("A")) {
                    // Margins of 0, 0, 0 and WINDOW_HEIGHT - 50 leave a full-width strip 50 design
                    // units high at the top. With a 640 design height on a 1920-pixel display the
                    // bottom margin is 590 / 640 * 1920 = 1770 pixels, leaving a 150-pixel banner.
                    bannerTop = createRectLayoutByMargins(activity, HouseAdHelper.getView(activity), 0, 0, 0, (int) (SceneManager.WINDOW_HEIGHT - 50));
                    fullLayout.addView(bannerTop);
                }
                // Containers are added in this order, so in the overlay later ones draw above
                // earlier ones where they overlap.
                bannerBottom = BannerManager.getView(activity);
                fullLayout.addView(bannerBottom);
                // The offsets are design units passed to each builder; the talk container gets
                // -180 so that it starts above the top edge of the screen.
                rectangleAdViewMenu = getRectangleMenu(activity, 10);
                fullLayout.addView(rectangleAdViewMenu);
                rectangleAdViewSetting = getRectangleSetting(activity, 10);
                fullLayout.addView(rectangleAdViewSetting);
                rectangleAdViewRest = getRectangleRest(activity, 185);
                fullLayout.addView(rectangleAdViewRest);
                rectangleAdViewPop = getRectanglePop(activity, 185);
                fullLayout.addView(rectangleAdViewPop);
                rectangleAdViewResult = getRectangleResult(activity, 120);
                fullLayout.addView(rectangleAdViewResult);
                rectangleAdViewTalk = getRectangleTalk(activity, -180);
                fullLayout.addView(rectangleAdViewTalk);
            }
        });
        // Starts from the default layout: bottom banner visible, top banner and every rectangle
        // hidden, talk rectangle hidden.
        setScene(activity, GameSceneCode.CLEAR.getValue());
    }

    /**
     * Without animation it optionally repositions the view and then sets its visibility on the UI
     * thread. With animation it makes the view visible and slides it over one second to 50 design
     * units from the top when showing, or to -180 when hiding, so a view hidden this way stays
     * VISIBLE but sits above the screen.
     */
    public static void showTalkRect(final Activity activity, final boolean isShow, boolean hasAnim, boolean isRSPos){
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        if (!hasAnim) {
            // isRSPos moves the view back to its off-screen start of -180 design units, e.g. -180
            // / 640 * 1920 = -540 pixels; it acts only when the view exists and reports itself
            // activated.
            if (isRSPos && rectangleAdViewTalk != null && rectangleAdViewTalk.isActivated()) {
                int talkRectSetPos = (int) ((-180 / SceneManager.WINDOW_HEIGHT) * metrics.heightPixels);
                rectangleAdViewTalk.animate().y(talkRectSetPos);
            }
            // When showing, moves the view to 50 design units from the top (150 pixels in the
            // 640/1920 example) using the animator's default duration.
            if (isShow && rectangleAdViewTalk != null && rectangleAdViewTalk.isActivated()) {
                int talkRectSetPos = (int) ((50 / SceneManager.WINDOW_HEIGHT) * metrics.heightPixels);
                rectangleAdViewTalk.animate().y(talkRectSetPos);
            }
            // Visibility is applied on the UI thread after the position moves above have been
            // requested.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(isShow){
                        rectangleAdViewTalk.setVisibility(View.VISIBLE);
                    } else {
                        rectangleAdViewTalk.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            // The view is made visible first so the slide can be seen whether it moves in or out.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rectangleAdViewTalk.setVisibility(View.VISIBLE);
                }
            });
            if(isShow){
                int talkRectSetPos = (int) ((50 / SceneManager.WINDOW_HEIGHT) * metrics.heightPixels);
                moveRectWithAnim(talkRectSetPos);
            } else {
                int talkRectSetPos = (int) ((-180 / SceneManager.WINDOW_HEIGHT) * metrics.heightPixels);
                moveRectWithAnim(talkRectSetPos);
            }
        }
    }

    public static void moveRectWithAnim(final int posY) {
        // Slides the talk container to posY pixels over 1000 ms; callers convert from design units
        // beforehand.
        rectangleAdViewTalk.animate().y(posY).setDuration(1000);
    }

    /**
     * Each branch posts a runnable that sets every banner and rectangle container, not just the
     * ones that change, so the previous scene's state is overwritten. Each branch then calls
     * showTalkRect to hide the talk rectangle, moving it back off-screen when it is activated.
     * Requires setWindowSize to have built the views.
     */
    public static void setScene(final Activity activity, int scene){
        Log.v(TAG, "setScene:" + scene);
        CheckSplSpfJson.doOnCreate(activity);
        // 画面遷移コード
        currentScene = scene;
        // check and implement all scenes
        if(GameSceneCode.SCENE_TITLE.isEquals(scene)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity.getResources().getString(R.string.Layout_Type).equals("A")) {
                        if(isOnline(activity)){
                            bannerTop.setVisibility(View.VISIBLE);
                        }
                        NyokiAdHelper.showGenuineAd(activity, false);
                    }
                    // getInstance receives the key from the Tenjin_Key string resource, and the
                    // event is sent each time the title scene is set, not once per launch.
                    TenjinSDK tenjin = TenjinSDK.getInstance(activity, activity.getString(R.string.Tenjin_Key));
                    tenjin.eventWithName("Anokure");
                    bannerBottom.setVisibility(View.VISIBLE);
                    rectangleAdViewMenu.setVisibility(View.GONE);
                    rectangleAdViewSetting.setVisibility(View.GONE);
                    rectangleAdViewRest.setVisibility(View.GONE);
                    rectangleAdViewPop.setVisibility(View.GONE);
                    rectangleAdViewResult.setVisibility(View.GONE);
                }
            });
            showTalkRect(activity, false, false, true);
        }else if(GameSceneCode.SCENE_ENDING.isEquals(scene)) {
            // Ending scene: the result rectangle is the only rectangle shown and the bottom banner
            // is hidden. With layout type "A", showing the top banner and the genuine-ad call with
            // true both happen only when online.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity.getResources().getString(R.string.Layout_Type).equals("A")) {
                        if(isOnline(activity)) {
                            bannerTop.setVisibility(View.VISIBLE);
                            NyokiAdHelper.showGenuineAd(activity, true);
                        }
                    }
                    bannerBottom.setVisibility(View.GONE);
                    rectangleAdViewMenu.setVisibility(View.GONE);
                    rectangleAdViewSetting.setVisibility(View.GONE);
                    rectangleAdViewRest.setVisibility(View.GONE);
                    rectangleAdViewPop.setVisibility(View.GONE);
                    rectangleAdViewResult.setVisibility(View.VISIBLE);
                }
            });
            showTalkRect(activity, false, false, true);
        }else if(GameSceneCode.SCENE_INGAME.isEquals(scene)) {
            // The in-game, menu and select scenes share one layout: top banner hidden, bottom
            // banner shown, every rectangle hidden.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity.getResources().getString(R.string.Layout_Type).equals("A")) {
                        bannerTop.setVisibility(View.GONE);
                        NyokiAdHelper.showGenuineAd(activity, false);
                    }
                    bannerBottom.setVisibility(View.VISIBLE);
                    rectangleAdViewMenu.setVisibility(View.GONE);
                    rectangleAdViewSetting.setVisibility(View.GONE);
                    rectangleAdViewRest.setVisibility(View.GONE);
                    rectangleAdViewPop.setVisibility(View.GONE);
                    rectangleAdViewResult.setVisibility(View.GONE);
                }
            });
            showTalkRect(activity, false, false, true);
        }else if(GameSceneCode.SCENE_MENU.isEquals(scene)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity.getResources().getString(R.string.Layout_Type).equals("A")) {
                        bannerTop.setVisibility(View.GONE);
                        NyokiAdHelper.showGenuineAd(activity, false);
                    }
                    bannerBottom.setVisibility(View.VISIBLE);
                    rectangleAdViewMenu.setVisibility(View.GONE);
                    rectangleAdViewSetting.setVisibility(View.GONE);
                    rectangleAdViewRest.setVisibility(View.GONE);
                    rectangleAdViewPop.setVisibility(View.GONE);
                    rectangleAdViewResult.setVisibility(View.GONE);
                }
            });
            showTalkRect(activity, false, false, true);
        }else if(GameSceneCode.SCENE_PAUSE.isEquals(scene)) {
            // Pause hides every container, leaving no ad on screen.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity.getResources().getString(R.string.Layout_Type).equals("A")) {
                        bannerTop.setVisibility(View.GONE);
                        NyokiAdHelper.showGenuineAd(activity, false);
                    }
                    bannerBottom.setVisibility(View.GONE);
                    rectangleAdViewMenu.setVisibility(View.GONE);
                    rectangleAdViewSetting.setVisibility(View.GONE);
                    rectangleAdViewRest.setVisibility(View.GONE);
                    rectangleAdViewPop.setVisibility(View.GONE);
                    rectangleAdViewResult.setVisibility(View.GONE);
                }
            });
            showTalkRect(activity, false, false, true);
        }else if(GameSceneCode.SCENE_SELECT.isEquals(scene)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity.getResources().getString(R.string.Layout_Type).equals("A")) {
                        bannerTop.setVisibility(View.GONE);
                        NyokiAdHelper.showGenuineAd(activity, false);
                    }
                    bannerBottom.setVisibility(View.VISIBLE);
                    rectangleAdViewMenu.setVisibility(View.GONE);
                    rectangleAdViewSetting.setVisibility(View.GONE);
                    rectangleAdViewRest.setVisibility(View.GONE);
                    rectangleAdViewPop.setVisibility(View.GONE);
                    rectangleAdViewResult.setVisibility(View.GONE);
                }
            });
            showTalkRect(activity, false, false, true);
        }else if(GameSceneCode.SCENE_MENU_POPUP.isEquals(scene)) {
            // The menu pop-up replaces the bottom banner with the menu rectangle.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity.getResources().getString(R.string.Layout_Type).equals("A")) {
                        bannerTop.setVisibility(View.GONE);
                        NyokiAdHelper.showGenuineAd(activity, false);
                    }
                    bannerBottom.setVisibility(View.GONE);
                    rectangleAdViewMenu.setVisibility(View.VISIBLE);
                    rectangleAdViewSetting.setVisibility(View.GONE);
                    rectangleAdViewRest.setVisibility(View.GONE);
                    rectangleAdViewPop.setVisibility(View.GONE);
                    rectangleAdViewResult.setVisibility(View.GONE);
                }
            });
            showTalkRect(activity, false, false, true);
        }else if(GameSceneCode.SCENE_REST.isEquals(scene)){
            // The rest, setting and talk pop-up scenes follow the same pattern, each showing only
            // its own rectangle: rest, setting and pop respectively.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity.getResources().getString(R.string.Layout_Type).equals("A")) {
                        bannerTop.setVisibility(View.GONE);
                        NyokiAdHelper.showGenuineAd(activity, false);
                    }
                    bannerBottom.setVisibility(View.GONE);
                    rectangleAdViewMenu.setVisibility(View.GONE);
                    rectangleAdViewSetting.setVisibility(View.GONE);
                    rectangleAdViewRest.setVisibility(View.VISIBLE);
                    rectangleAdViewPop.setVisibility(View.GONE);
                    rectangleAdViewResult.setVisibility(View.GONE);
                }
            });
            showTalkRect(activity, false, false, true);
        }else if(GameSceneCode.SCENE_SETTING.isEquals(scene)){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity.getResources().getString(R.string.Layout_Type).equals("A")) {
                        bannerTop.setVisibility(View.GONE);
                        NyokiAdHelper.showGenuineAd(activity, false);
                    }
                    bannerBottom.setVisibility(View.GONE);
                    rectangleAdViewMenu.setVisibility(View.GONE);
                    rectangleAdViewSetting.setVisibility(View.VISIBLE);
                    rectangleAdViewRest.setVisibility(View.GONE);
                    rectangleAdViewPop.setVisibility(View.GONE);
                    rectangleAdViewResult.setVisibility(View.GONE);
                }
            });
            showTalkRect(activity, false, false, true);
        }else if(GameSceneCode.SCENE_TALK_POPUP.isEquals(scene)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity.getResources().getString(R.string.Layout_Type).equals("A")) {
                        bannerTop.setVisibility(View.GONE);
                        NyokiAdHelper.showGenuineAd(activity, false);
                    }
                    bannerBottom.setVisibility(View.GONE);
                    rectangleAdViewMenu.setVisibility(View.GONE);
                    rectangleAdViewSetting.setVisibility(View.GONE);
                    rectangleAdViewRest.setVisibility(View.GONE);
                    rectangleAdViewPop.setVisibility(View.VISIBLE);
                    rectangleAdViewResult.setVisibility(View.GONE);
                }
            });
            showTalkRect(activity, false, false, true);
        }else{
            // Any code without a branch, including CLEAR (99) and unknown values, gets the same
            // layout as the in-game scene.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity.getResources().getString(R.string.Layout_Type).equals("A")) {
                        bannerTop.setVisibility(View.GONE);
                        NyokiAdHelper.showGenuineAd(activity, false);
                    }
                    bannerBottom.setVisibility(View.VISIBLE);
                    rectangleAdViewMenu.setVisibility(View.GONE);
                    rectangleAdViewSetting.setVisibility(View.GONE);
                    rectangleAdViewRest.setVisibility(View.GONE);
                    rectangleAdViewPop.setVisibility(View.GONE);
                    rectangleAdViewResult.setVisibility(View.GONE);
                }
            });
            showTalkRect(activity, false, false, true);
        }
    }

    private static void setNativeBannerVisible(Activity activity, int state) {
        if (activity.getResources().getString(R.string.Layout_Type).equals("A")) {
        }
    }

    public static void setNativeBannerVisible(Activity activity) {
        if (activity != null && activity.getResources().getString(R.string.Layout_Type).equals("A")) {
        }
    }


    /**
     * Wraps adView in a box placed by margins given in design units, each scaled to pixels along
     * its own axis; the box size is the display size minus both margins. When opposite margins
     * together exceed the design size it only logs a warning and still builds the layout.
     */
    protected static RelativeLayout createRectLayoutByMargins(Activity activity, View adView, int left, int top, int right, int bottom) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        if (top + bottom > WINDOW_HEIGHT || left + right > WINDOW_WIDTH) {
            Log.w(TAG, "Your layout is too small, probably will show unexpectedly");
        }
        // The division happens in float because the denominators are float, so small design values
        // are not truncated to zero before scaling; only the final pixel value is cast to int.
        int leftPos = (int) ((left / SceneManager.WINDOW_WIDTH) * metrics.widthPixels);
        int topPos = (int) ((top / SceneManager.WINDOW_HEIGHT) * metrics.heightPixels);
        int rightPos = (int) ((right / SceneManager.WINDOW_WIDTH) * metrics.widthPixels);
        int bottomPos = (int) ((bottom / SceneManager.WINDOW_HEIGHT) * metrics.heightPixels);
        int w = metrics.widthPixels - leftPos - rightPos;
        int h = metrics.heightPixels - topPos - bottomPos;

        RelativeLayout outerLayout = new RelativeLayout(activity);
        outerLayout.setLayoutParams(new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout wrapping = new RelativeLayout(activity);
        // The inner box gets the computed pixel size and the margins; the outer layout fills its
        // parent, so the margins are measured from the overlay's edges.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(w, h);
        p.setMargins(leftPos, topPos, rightPos, bottomPos);
        outerLayout.addView(wrapping, p);
        wrapping.addView(adView);
        return outerLayout;
    }

    /**
     * Uses the same wrapping as createRectLayoutByMargins but is placed by a design-space origin
     * and size, with the right and bottom margins taken from what remains. Example: x 10, y 20, w
     * 300, h 250 in a 320x480 design on a 1080x1920 display give margins 33, 80, 33 and 840 pixels
     * and a 1014 by 1000 box.
     */
    protected static RelativeLayout createRectLayoutBySize(Activity activity, View adView, int x, int y, int w, int h) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        if(x + w > WINDOW_WIDTH || y + h > WINDOW_HEIGHT){
            Log.w(TAG, "Your layout is too big, out of bounds, probably will show unexpectedly");
        }
        int leftPos = (int) ((x / SceneManager.WINDOW_WIDTH) * metrics.widthPixels);
        int topPos = (int) ((y / SceneManager.WINDOW_HEIGHT) * metrics.heightPixels);
        int rightPos = (int) ((( SceneManager.WINDOW_WIDTH - w - x) / SceneManager.WINDOW_WIDTH) * metrics.widthPixels);
        int bottomPos = (int) ((( SceneManager.WINDOW_HEIGHT - h - y) / SceneManager.WINDOW_HEIGHT) * metrics.heightPixels);
        // Width and height come from subtraction rather than from scaling w and h, so the box plus
        // its margins always adds up to the full display size despite truncation.
        int width = metrics.widthPixels - leftPos - rightPos;
        int height = metrics.heightPixels - topPos - bottomPos;

        RelativeLayout outerLayout = new RelativeLayout(activity);
        outerLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout wrapping = new RelativeLayout(activity);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(width, height);
        p.setMargins(leftPos, topPos, rightPos, bottomPos);
        outerLayout.addView(wrapping, p);
        wrapping.addView(adView);
        return outerLayout;
    }


    /**
     * The overloads fill missing arguments from the static defaults, and all of them delegate to
     * the seven-argument form.
     */
    protected static View getDynamicIcon(Activity activity, String key, String zone) {
        return getDynamicIcon(activity, key, zone, icons, titleVisible, titleColor, orientation);
    }

    protected static View getDynamicIcon(Activity activity, String key, String zone, int icon) {
        return getDynamicIcon(activity, key, zone, icon, titleVisible, titleColor, orientation);
    }

    protected static View getDynamicIcon(Activity activity, String key, String zone, int icon, boolean title) {
        return getDynamicIcon(activity, key, zone, icon, title, titleColor, orientation);
    }

    protected static View getDynamicIcon(Activity activity, String key, String zone, int icon, boolean title, int color) {
        return getDynamicIcon(activity, key, zone, icon, title, color, orientation);
    }

    /**
     * Chooses an icon source from the value CheckSplSpfJson.getValueSpl returns for key. A value
     * of "0" falls back to zone when zone is not null. "N" returns the NendHelper icon layout;
     * every other value, "I" included, returns the IMobileHelper view with iconSize and the colour
     * converted to hex.
     */
    protected static View getDynamicIcon(final Activity activity, String key, String zone, int icon, boolean title, int color, int orientation) {
        CheckSplSpfJson.doOnCreate(activity);
        String value = CheckSplSpfJson.getValueSpl(key);
        if (value.equalsIgnoreCase("0") && zone != null) {
            value = zone;
        }
        if (value.equalsIgnoreCase("N")) {
            return NendHelper.getNendIconLayout(activity, icon, title, color, orientation);
        } else if (value.equalsIgnoreCase("I")) {
            return IMobileHelper.getAdIconView(activity, icon, iconSize, title, colorToHex(color), orientation);
        } else {
            return IMobileHelper.getAdIconView(activity, icon, iconSize, title, colorToHex(color), orientation);
        }
    }

    /**
     * Drops the alpha byte and formats the remaining RGB as six upper-case hex digits, e.g.
     * 0xff000000 gives "#000000" and 0x80FF8800 gives "#FF8800".
     */
    private static String colorToHex(int color) {
        return String.format("#%06X", (0xFFFFFF & color));
    }
    /**
     * Builds the menu rectangle container, which fills its parent and centres its child in both
     * directions. The rectangle type from CheckSplSpfJson picks the child: "AG" adds the
     * AdGenerationHelper menu view, "F" adds the FiveHelper one, and any other value leaves the
     * container empty.
     */
    protected static RelativeLayout getRectangleMenu(Activity activity, int offset) {
        CheckSplSpfJson.doOnCreate(activity);
        String value = CheckSplSpfJson.getRectangleTypeMenu();
        Log.d("myFive", value);
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getMetrics(metrics);
        int topM = (int) (offset / SceneManager.WINDOW_HEIGHT * metrics.heightPixels);
        RelativeLayout layout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams params = new
                RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        layout.setLayoutParams(params);
        if (value.equalsIgnoreCase("AG")) {
            layout.addView(AdGenerationHelper.getRectangleViewMenu(activity));
        } else if (value.equalsIgnoreCase("F")) {
            layout.addView(FiveHelper.getAdRectangleViewMenu(activity));
        }
        return layout;
    }


    /**
     * The setting rectangle fills its parent below a top margin of offset design units and anchors
     * its child at the bottom centre; it uses the same "AG"/"F" choice as the menu and otherwise
     * stays empty.
     */
    protected static RelativeLayout getRectangleSetting(Activity activity, int offset) {
        CheckSplSpfJson.doOnCreate(activity);
        String value = CheckSplSpfJson.getRectangleTypeSetting();
        Log.d("myFive", value);
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getMetrics(metrics);
        int topM = (int) (offset / SceneManager.WINDOW_HEIGHT * metrics.heightPixels);
        RelativeLayout layout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams params = new
                RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = topM;
        layout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        layout.setLayoutParams(params);
        if (value.equalsIgnoreCase("AG")) {
            layout.addView(AdGenerationHelper.getRectangleViewSetting(activity));
        } else if (value.equalsIgnoreCase("F")) {
            layout.addView(FiveHelper.getAdRectangleViewSetting(activity));
        }
        return layout;
    }

    /**
     * The rest rectangle wraps its content in height and sits offset design units below the top,
     * centred horizontally; e.g. offset 185 becomes 555 pixels with a 640 design height on a
     * 1920-pixel display.
     */
    protected static RelativeLayout getRectangleRest(Activity activity, int offset) {
        CheckSplSpfJson.doOnCreate(activity);
        String value = CheckSplSpfJson.getRectangleTypeRest();
        Log.d("myFive", value);
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getMetrics(metrics);
        int topM = (int) (offset / SceneManager.WINDOW_HEIGHT * metrics.heightPixels);
        RelativeLayout layout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams params = new
                RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = topM;
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setLayoutParams(params);
        if (value.equalsIgnoreCase("AG")) {
            layout.addView(AdGenerationHelper.getRectangleViewRest(activity));
        } else if (value.equalsIgnoreCase("F")) {
            layout.addView(FiveHelper.getAdRectangleViewRest(activity));
        }
        return layout;
    }

    /**
     * Laid out exactly like the rest rectangle, but its child is chosen by the pop-up rectangle
     * type.
     */
    protected static RelativeLayout getRectanglePop(Activity activity, int offset) {
        CheckSplSpfJson.doOnCreate(activity);
        String value = CheckSplSpfJson.getRectangleTypePop();
        Log.d("myFive", value);
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getMetrics(metrics);
        int topM = (int) (offset / SceneManager.WINDOW_HEIGHT * metrics.heightPixels);
        RelativeLayout layout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams params = new
                RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = topM;
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setLayoutParams(params);
        if (value.equalsIgnoreCase("AG")) {
            layout.addView(AdGenerationHelper.getRectangleViewPop(activity));
        } else if (value.equalsIgnoreCase("F")) {
            layout.addView(FiveHelper.getAdRectangleViewPop(activity));
        }
        return layout;
    }

    /**
     * The result rectangle is aligned to the bottom of its parent and lifted by offset design
     * units as a bottom margin; the 120 from setWindowSize gives 360 pixels in the 640/1920
     * example.
     */
    protected static RelativeLayout getRectangleResult(Activity activity, int offset) {
        CheckSplSpfJson.doOnCreate(activity);
        String value = CheckSplSpfJson.getRectangleTypeResult();
        Log.d("myFive", value);
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getMetrics(metrics);
        int bottM = (int) (offset / SceneManager.WINDOW_HEIGHT * metrics.heightPixels);
        RelativeLayout layout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams params = new
                RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = bottM;
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setLayoutParams(params);
        if (value.equalsIgnoreCase("AG")) {
            layout.addView(AdGenerationHelper.getRectangleViewResult(activity));
        } else if (value.equalsIgnoreCase("F")) {
            layout.addView(FiveHelper.getAdRectangleViewResult(activity));
        }
        return layout;
    }

    /**
     * The talk rectangle reads no configuration and always holds the FiveHelper talk view. Its
     * offset becomes a top margin, so the -180 from setWindowSize places it above the visible area
     * until showTalkRect moves it.
     */
    protected static RelativeLayout getRectangleTalk(Activity activity, int offset) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getMetrics(metrics);
        int topM = (int) (offset / SceneManager.WINDOW_HEIGHT * metrics.heightPixels);
        RelativeLayout layout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams params = new
            RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = topM;
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setLayoutParams(params);
        layout.addView(FiveHelper.getAdRectangleViewTalk(activity));
        return layout;
    }

    /**
     * Returns true only when an active network exists and is of the mobile or Wi-Fi type; a null
     * active network or any other type gives false.
     */
    private static boolean isOnline(Activity activity) {
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();

        boolean online = false;

        if (ni != null) {
            int type = ni.getType();
        if ( type == ConnectivityManager.TYPE_MOBILE || type == ConnectivityManager.TYPE_WIFI) {
            Log.d("myTag",  "NetworkInfo:" + ni.getTypeName());
            //モバイルデータ通信またはWiFiに接続されている場合は、「online」をtrueにする
            online = true;
        } else {
            online = false;
        }
    }

        return online;
    }
}
