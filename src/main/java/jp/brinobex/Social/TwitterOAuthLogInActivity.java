/*
 * Shows the login page from the "URL" extra in a WebView. When the page redirects to the callback
 * URL, it returns the verifier to the caller and closes.
 */
package jp.brinobex.Social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.brinobex.Anokure.R;

/**
 * Twitterのログイン画面：コールバックURLに来たらverifierを返して閉じる
 */
public class TwitterOAuthLogInActivity extends Activity {
    public static final String EXTRA_VERIFIER = "oauth_verifier";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String callback = getString(R.string.Twitter_Callback_URL);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(callback)) {
                    // Any other URL loads in the WebView as usual.
                    return false;
                }
                // 拒否されたときはverifierが無い
                String verifier = Uri.parse(url).getQueryParameter(EXTRA_VERIFIER);
                // RESULT_OK only with a verifier, which TwitterOAuthHelper.onActivityResult needs;
                // otherwise RESULT_CANCELED.
                setResult(verifier != null ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra(EXTRA_VERIFIER, verifier));
                finish();
                // Returning true keeps the WebView from loading the callback URL itself.
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
