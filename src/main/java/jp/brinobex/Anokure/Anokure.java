/*
 * Hosts the cocos2d-x game as the main activity and connects it to Android services. onCreate
 * stores the instance in a static field and shows a splash view; the static methods the game calls
 * all use that field, so they only work after onCreate. Lifecycle callbacks are forwarded to the
 * advertising, incentive and in-app purchase managers. Purchase results, permission answers and
 * restore counts go back to the game through native methods. A launch counter in shared
 * preferences decides when a startup ad or house ad popup appears.
 */
package jp.brinobex.Anokure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAgent;

import java.util.List;
import java.util.Locale;

import jp.brinobex.Advertising.AdvertisingManager;
import jp.brinobex.Advertising.CheckSplSpfJson;
import jp.brinobex.Advertising.Providers.FlurryHelper;
import jp.brinobex.Advertising.Providers.NendHelper;
import jp.brinobex.Advertising.SceneManager;
import jp.brinobex.Advertising.SplashAdManager;
import jp.brinobex.GameUtils.Rewards.HintHelper;
import jp.brinobex.GameUtils.Rewards.TwitterRewardHelper;
import jp.brinobex.IAP.InAppPurchase;
import jp.brinobex.Incentive.IncentiveManager;
import jp.brinobex.Social.RateApp;
import jp.brinobex.Social.ShareUtils;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * アノクレのメインアクティビティ
 *
 */

public class Anokure extends Cocos2dxActivity
{
    private static final String TAG = "Anokure";

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; a
     * result with any other code is reported to the game as not granted.
     */
    private final static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 999;

    // アクティビティ
    private static FragmentActivity activity = null;

    // スプラッシュ画像のView
    private static View splashart = null;
    //FrameLayoutへの参照
    private static FrameLayout layoutReference = null ;

    // プログレスダイアログ
    private static ProgressDialog pd = null;

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);

        // The arguments are red, green, blue, alpha, depth and stencil bits: an RGB565 surface
        // with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }

    /**
     * The theme is set before super.onCreate so it applies to the window created there: Material
     * from 5.0, Holo from API 13, the old light theme below that, all full screen without a title
     * bar.
     */
    protected void onCreate(Bundle savedInstanceState) {

        //Theme
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            //Android5.0
            setTheme(android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        }
        else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
        }
        else {
            setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        }
        Log.d("onactivity", "create");
        super.onCreate(savedInstanceState);
        // Every static helper below reads this field, so none of them may run before onCreate
        // reaches this point.
        activity = this;

        //FrameLayoutへの参照.
        layoutReference = mFrameLayout;

        //スプラッシュ画像{R.layout.splash}をinflaterして表示.
        splashart = getLayoutInflater().inflate(R.layout.splash , null);
        // mFrameLayout is inherited from Cocos2dxActivity and is used only after super.onCreate;
        // the splash stays on top until onSceneEnter removes it.
        layoutReference.addView(splashart);

        AdvertisingManager.doOnCreate(activity, mFrameLayout);
        IncentiveManager.doOnCreate(activity, mFrameLayout);

        InAppPurchase.doOnCreate(activity);

        // ゲーム中のボリューム調整をメディア音量に設定
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String permissions[], final int[] grantResults) {
        boolean bGrant;
        // Only the first entry is read, since a single permission is requested; unknown request
        // codes are reported as not granted.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    bGrant = true;
                } else {
                    bGrant = false;
                }
                break;
            }
            default : bGrant = false;
        }

        Log.d(TAG, "onRequestPermissionsResult：" + bGrant);

        // The game learns the outcome only through this native callback.
        requestPermissionsResultExternalStorage(bGrant);
    }
    public static boolean permissionCheckExternalStorage() {
        // ファイル/プログラム読み書き権の許可チェック
        int result =
        ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean bOk = (result == PackageManager.PERMISSION_GRANTED);
        Log.d(TAG, "permissionCheckExternalStorage:" + bOk );

        return bOk;
    }
    /**
     * Returns true only when the system dialog was requested, so the answer arrives later through
     * onRequestPermissionsResult; false means the permission was already held and no callback
     * follows.
     */
    public static boolean requestPermissionExternalStorage() {
        Log.d(TAG, "requestPermissionExternalStorage: ... " );

        boolean bOk;
        // ファイル/プログラム読み書き権の許可チェック
        if (permissionCheckExternalStorage()) {
            // すでに許可されています。
            Log.d(TAG, "requestPermissionExternalStorage:許可 済");
            bOk = false;
        } else {
            // 許可されていない時はパーミッショダイアログを出す
            ActivityCompat.requestPermissions(activity, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            Log.d(TAG, "requestPermissionExternalStorage:問い合わせ");
            bOk = true;
        }

        return bOk;
    }


    /**
     * Returns false when offline or when the news type is 0, and the launch count is then not
     * touched; otherwise it acts on the type, increments the stored count and returns true.
     * Example for type 3: reads of 0 and 1 show nothing, and the third counted launch reads 2 and
     * shows the popup unless that package is installed. Type 1 first shows its startup ad when the
     * read count is 3, which is the fourth counted launch.
     */
    public static boolean initHouseAdPopup()
    {
        boolean returnFlag = false;

        //ネット接続が無ければ終了
        if (!isOnline(activity))
            return returnFlag;

        Log.d("myTag", "online init house");

        // The launch count is kept in a private preference file named NewsPopUp.
        SharedPreferences pref = activity.getSharedPreferences("NewsPopUp", MODE_PRIVATE);
        String newsType = CheckSplSpfJson.getNewsType();
        Log.d("myTag", newsType);

        // NewsTypeが0の時は何もしない
        if ("0".equals(newsType)) {
            // リターン
            return returnFlag;
        }

        //起動回数をカウント
        int launchCount = pref.getInt("LaunchCount", 0);

        // type1の処理（一定回数起動してからノイジーアドを出す）
        if (newsType.equals("1")) {

            // 制定の起動回数になったらアドを出す
            if( launchCount >= 3 )
            {
                NendHelper.showStartupAd( activity  );
            }

            // type2の処理（何もしない）
        } else if(newsType.equals("2")){

            // type3の処理（制定回数起動後、ハウスアドを出す）
        } else if(newsType.equals("3")){

            // 起動回数の制定より多い場合
            if (launchCount >= 2) {
                //すでにインストールしていなければポップアップ表示
                if ( !isAppInstalled("jp.brinobex.TownHouse")) {
                    showHouseAdPopup();
                }
            }

        } else if( newsType.equals("1")){

        }

        SharedPreferences.Editor editPref = pref.edit();
        // The count is incremented before it is stored, and commit writes synchronously, so the
        // new value is saved before this returns.
        if (editPref != null )
        {
            //起動回数更新コミット
            editPref.putInt("LaunchCount", ++launchCount);
            editPref.commit();
        }

        returnFlag = true;
        return returnFlag;
    }

    /**
     * Uses the application context from Cocos2dxActivity instead of the static activity; a null ID
     * never matches.
     */
    private static boolean isAppInstalled(String bundleID) {
        boolean isInstalled = false;
        PackageManager pkManager = Cocos2dxActivity.getContext().getApplicationContext().getPackageManager();
        List<ApplicationInfo> lstAppInfo = pkManager.getInstalledApplications(0);
        for (ApplicationInfo app : lstAppInfo) {
            if (bundleID != null && bundleID.equals(app.packageName)) {
                isInstalled = true;
                break;
            }
        }
        return isInstalled;
    }


    private static void showTalkRectangle(boolean cancelable, boolean medal, boolean manual) {
        SceneManager.showTalkRect(activity, cancelable, medal, manual);
    }


    /**
     * ハウス広告ポップアップを表示する.
     */
    private native static void showHouseAdPopup();



    protected void onStart() {
        super.onStart();
        AdvertisingManager.doOnStart(activity);
        InAppPurchase.doOnStart(activity);
    }
    protected void onResume() {
        super.onResume();
        AdvertisingManager.doOnResume(activity);
        IncentiveManager.doOnResume(activity);
    }
    /**
     * On the way down, the managers are notified before super.onPause, while onStart and onResume
     * notify them after super.
     */
    protected void onPause() {
        AdvertisingManager.doOnPause(activity);
        IncentiveManager.doOnPause(activity);
        super.onPause();
    }
    protected void onStop() {
        AdvertisingManager.doOnStop(activity);
        InAppPurchase.doOnStop(activity);
        super.onStop();
    }
    protected void onDestroy() {
        AdvertisingManager.doOnDestroy(activity);
        InAppPurchase.doOnDestroy(activity);
        // The managers are released before super.onDestroy, and the process is terminated as the
        // last step.
        super.onDestroy();
        // プロセスを終了する
        Cocos2dxHelper.terminateProcess();
    }
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AdvertisingManager.doOnWindowFocusChanged(activity, hasFocus);
    }
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this newest intent
        // instead of the one that started the activity.
        setIntent(intent);
    }
    /**
     * 戻るキーが押されたとき.
     */
    public void onBackPressed() {

        // super.onBackPressed is never called, so the activity does not finish by default;
        // AdvertisingManager alone decides what Back does.
        AdvertisingManager.doOnBackPressed(activity);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to both helpers before the purchase request code is checked.
        HintHelper.onActivityResult(requestCode, resultCode, data);
        TwitterRewardHelper.onActivityResult(requestCode, resultCode, data);

        // For a purchase result, the extras are read first, and the purchase data is parsed only
        // on RESULT_OK.
        if (requestCode == activity.getResources().getInteger(R.integer.IAP_Request_Code)) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (resultCode == Activity.RESULT_OK)
            {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    String purchaseToken = jo.getString("purchaseToken");

                    // The SKU selects the code sent to the game. The no-wait item gives 1 and is
                    // not consumed. The route items are consumed first, so they can be bought
                    // again, and give 2 to 8: all routes gives 2, route 4 gives 3, and so on up to
                    // route 9, which gives 8. An unknown SKU does nothing.
                    if (sku.equals(getResources().getString(R.string.Purchase_Item__No_Wait))){
                        buyItemComplete(1);
                    }
                    else if (sku.equals(getResources().getString(R.string.Purchase_Item__All_Route))) {
                        //消費し該当処理を呼び出し
                        InAppPurchase.consumePurchase(purchaseToken);
                        buyItemComplete(2);
                    }else if (sku.equals(getResources().getString(R.string.Purchase_Item__Route_4))) {
                        //消費し該当処理を呼び出し
                        InAppPurchase.consumePurchase(purchaseToken);
                        buyItemComplete(3);
                    }else if (sku.equals(getResources().getString(R.string.Purchase_Item__Route_5))) {
                        //消費し該当処理を呼び出し
                        InAppPurchase.consumePurchase(purchaseToken);
                        buyItemComplete(4);
                    } else if (sku.equals(getResources().getString(R.string.Purchase_Item__Route_6))) {
                        //消費し該当処理を呼び出し
                        InAppPurchase.consumePurchase(purchaseToken);
                        buyItemComplete(5);
                    } else if (sku.equals(getResources().getString(R.string.Purchase_Item__Route_7))) {
                        //消費し該当処理を呼び出し
                        InAppPurchase.consumePurchase(purchaseToken);
                        buyItemComplete(6);
                    } else if (sku.equals(getResources().getString(R.string.Purchase_Item__Route_8))) {
                        //消費し該当処理を呼び出し
                        InAppPurchase.consumePurchase(purchaseToken);
                        buyItemComplete(7);
                    }else if (sku.equals(getResources().getString(R.string.Purchase_Item__Route_9))) {
                        //消費し該当処理を呼び出し
                        InAppPurchase.consumePurchase(purchaseToken);
                        buyItemComplete(8);
                    }
                } catch (JSONException e) {
                    Log.v("IAP", "Failed to parse purchase data.");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * メッセージ中の「」で囲まれたアプリ名を抽出する
     *
     */
    private String getAppName(String sMessage)
    {
        String msgBuf;
        // Takes the text between the first 「 and the next 」. A message without 「 throws
        // ArrayIndexOutOfBoundsException, and one without 」 returns everything after 「.
        msgBuf = sMessage.split("「")[1];
        msgBuf = msgBuf.split("」")[0];

        return msgBuf;
    }

    /**
     * パッケージがインストールされているかどうかを調べる
     *
     */
    private boolean checkInstalled(String sPackageName){
        boolean flg = false;
        //インストール済みチェックする
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> appInfoList =
                pm.getInstalledApplications(0);
        // The same linear package scan as isAppInstalled, but using this activity's own package
        // manager.
        for ( ApplicationInfo info : appInfoList ){
            String pkgName = info.packageName;
            if( sPackageName != null && sPackageName.equals(pkgName) ){
                //インストール済
                flg  = true;
                break;
            }
        }
        return flg;
    }



    //インターネット接続確認(cocosに返す)
    public static boolean getIsConnected()
    {
        boolean returnFlag = false;
        returnFlag = isOnline(activity);
        return returnFlag ;
    }
    //インターネット接続確認
    public boolean isOnline()
    {
        return isOnline( this );
    }
    //インターネット接続確認
    public  static boolean isOnline(FragmentActivity activity)
    {
        boolean returnFlag = false;

        ConnectivityManager cm=(ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if(ni!=null) {
            // Only Wi-Fi and mobile count as connected; any other network type, or no active
            // network, gives false.
            if(ni.getType() == ConnectivityManager.TYPE_WIFI) {
                //type Wi-Fi
                //Wi-Fiに接続している
                returnFlag = true;
            } else if(ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                //type 	モバイル
                //モバイルに接続している
                returnFlag = true;
            }
            if (returnFlag) {
                Log.d("myTag", "NetworkInfo:" + ni.getTypeName());
            }
        }
        return returnFlag;

    }

    //おすすめアプリのダイアログを表示する
    private void createRecomDialog(final String sMessage,final String sURL)
    {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);

        // Only the exact ja_JP locale gets Japanese text; every other locale, including Japanese
        // with another region, gets English.
        if(Locale.getDefault().equals(Locale.JAPAN))
        {
            adb.setTitle("お知らせ");
            adb.setMessage(sMessage);
            adb.setPositiveButton("はい", new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which)
                {
                    // Logs the event with the app name taken from the brackets in the message,
                    // then opens the URL through ACTION_VIEW.
                    FlurryAgent.logEvent("POPUP_TAP_YES:"+ getAppName(sMessage));
                    Uri uri=Uri.parse(sURL);
                    Intent intent=new Intent(Intent.ACTION_VIEW,uri);
                    startActivity(intent);
                }
            });
            // The No button does nothing beyond the dialog's default dismissal.
            adb.setNegativeButton("いいえ", new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which)
                {

                }
            });
        }
        else
        {
            adb.setTitle("Hot News!");
            adb.setMessage(sMessage);
            adb.setPositiveButton("YES", new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which)
                {
                    FlurryAgent.logEvent("POPUP_TAP_YES:"+ getAppName(sMessage));
                    Uri uri=Uri.parse(sURL);
                    Intent intent=new Intent(Intent.ACTION_VIEW,uri);
                    startActivity(intent);
                }
            });
            adb.setNegativeButton("NO", new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which)
                {

                }
            });
        }
        AlertDialog ad = adb.create();
        ad.show();
    }

    //バイブレーションＡＰＩ
    public static void vibrate() {

        long[] pattern = {
                100, // ON時間
                50  // OFF時間
        };
        Vibrator vibrator = (Vibrator) activity.getSystemService(VIBRATOR_SERVICE);
        // Android reads the first entry as a delay and the second as vibration length, so this
        // waits 100 ms and then vibrates for 50 ms; repeat -1 plays the pattern once.
        vibrator.vibrate(pattern, -1);        //  パターンの繰り返しを無効
    }

    public static void setWindowSize(float width, float height) {
        SceneManager.setWindowSize(activity, width, height);
    }

    /**
     * Removing the splash is posted to the UI thread, while setScene runs immediately on the
     * caller's thread, so setScene runs before the removal happens.
     */
    public static void onSceneEnter(int scene) {
        // スプラッシュ画像が残っていれば取り除く
        if (splashart != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    layoutReference.removeView(splashart);
                    splashart = null;
                }
            });
        }
        SceneManager.setScene(activity, scene);
    }

    /**
     * Declared native, so these are implemented on the game's native side and called from Java.
     */
    public static native float windowSizeX();
    public static native float windowSizeY();
    public native static int continueToGame(boolean isComplete);

    public static void launchWebView(final String path) {
        ShareUtils.launchUrl(activity, path);
    }
    public static void launchTwitterWithMessage(final String message) {
        ShareUtils.launchTwitterWithMessage(activity, message);
    }
    public static void launchTwitterWithImage(final String message, final String imagePath) {
        ShareUtils.launchTwitterWithImage(activity, message, imagePath);
    }
    public static void reportFlurryWithGameCount(int numberOfPlay) {
        FlurryHelper.reportFlurryWithGameCount(numberOfPlay);
    }
    public static void reportFlurryWithEvent(final String event) {
        FlurryHelper.reportFlurryWithEvent(event);
    }
    public static void rankingShowLeaderBoard(int TopStageNum) {
    }
    public static void rankingReportScore(long score, int time) {
    }

    private native static void buyItemComplete(int requestCode);
    private native static void restoreItemComplete(int result);
    private native static void requestPermissionsResultExternalStorage(boolean result);

    public static void showOptionalAdRank() {
        // When the ad closes, the listener shows the native banner again; the three optional-ad
        // methods differ only in which SplashAdManager call they make.
        SplashAdManager.SplashAdListener listener = new SplashAdManager.SplashAdListener() {
            @Override
            public void onClose() {
                Log.d(TAG, "showOptionalAdRank ... onClose");

                // 広告を閉じた後にネイティブバナーを表示する
                SceneManager.setNativeBannerVisible(activity);
            }
        };

        SplashAdManager.showOptionalAdRank(activity,listener);
    }
    public static void showOptionalAd(int adId) {
        SplashAdManager.SplashAdListener listener = new SplashAdManager.SplashAdListener() {
            @Override
            public void onClose() {
                Log.d(TAG, "showOptionalAd ... onClose");

                // 広告を閉じた後にネイティブバナーを表示する
                SceneManager.setNativeBannerVisible(activity);
            }
        };

        SplashAdManager.showOptionalAd(activity, adId, listener);
    }
    public static void showIMobileOptionalAd() {
        SplashAdManager.SplashAdListener listener = new SplashAdManager.SplashAdListener() {
            @Override
            public void onClose() {
                // 広告を閉じた後にネイティブバナーを表示する
                Log.d(TAG, "showIMobileOptionalAd ... onClose");
                SceneManager.setNativeBannerVisible(activity);
            }
        };

        SplashAdManager.showIMobileOptionalAd(activity, listener);
    }

    public static void showReviewPopup() {
        RateApp.showRateDialog(activity);
    }

    public static void showReview() {
        RateApp.rate(activity);

    }

    public static void showIndicator() {
        //ProgressDialogを表示するにはrunOnUiThreadを利用する
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call creates a new dialog and overwrites pd, so hideIndicator dismisses
                // only the most recent one.
                pd = new ProgressDialog(activity);
                pd.setMessage("処理中...");
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pd.show();
            }
        });
    }
    public static void hideIndicator() {
        //ProgressDialogを非表示にするにはrunOnUiThreadを利用する
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //ProgressDialogオブジェクトは残しておく
                if (pd != null) {
                    // pd is null until showIndicator's runnable has run, so an earlier hide does
                    // nothing.
                    pd.dismiss();
                }
            }
        });
    }

    public static void showHintAlert(final String message, final  int consumeCount) {
        HintHelper.showHintAlert(activity, message, consumeCount);
    }

    public static void oauthLaunchTwitterWithMessage(final String message) {
        TwitterRewardHelper.launchTwitter(activity, message);
    }
    public static void oauthLaunchTwitterWithImage(final String message, final String imagePath) {
        TwitterRewardHelper.launchTwitter(activity, message, imagePath);
    }

    public static void buyItem(final String itemID) {
        InAppPurchase.buyItem(itemID);
    }

    public static void restoreItem() {
        int restoreCount = InAppPurchase.restoreItem();
        // The count returned by restoreItem is passed straight to the game through
        // restoreItemComplete.
        restoreItemComplete(restoreCount);
    }
}
