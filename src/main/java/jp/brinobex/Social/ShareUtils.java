/*
 * Hands URLs, text and images to other apps through view and send intents; no method catches
 * ActivityNotFoundException, so one is thrown when no app can handle the intent.
 */
package jp.brinobex.Social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * ウェブページを開く、文章と画像を共有アプリに渡す
 */
public class ShareUtils {

    public static void launchUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void launchTwitterWithMessage(Activity activity, String message) {
        // No package is set, so the system offers every app that accepts plain text.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        activity.startActivity(intent);
    }

    public static void launchTwitterWithImage(Activity activity, String message, String imagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // Android 7以降はfile://を他のアプリに渡せないので、FileProviderのcontent://で渡す
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity,
                activity.getPackageName() + ".fileprovider", new File(imagePath)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
