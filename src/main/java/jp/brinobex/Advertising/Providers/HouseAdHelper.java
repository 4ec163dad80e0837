package jp.brinobex.Advertising.Providers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The house-ad banner: the page of the house-ad setting in a WebView.
 */
public class HouseAdHelper {

    private static final String TAG = "HouseAdHelper";

    /**
     * A tapped link opens in the browser. The page loads only while the house ad is on.
     */
    public static View getView(final Activity activity)
    {
        HouseAdHelperJsonChecker json = new HouseAdHelperJsonChecker(activity);
        WebView webView = new WebView(activity);
        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setBackgroundColor(0x00000000);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v(TAG, "Opening a new url: " + url);
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        });
        if (json.checkFlg()) {
            webView.loadUrl(json.getUrl());
        }
        return webView;
    }
}
