/*
 * Asks the user to rate the app and opens its store page; only the dialog's positive button calls
 * rate, and the negative one just closes the dialog.
 */
package jp.brinobex.Social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.brinobex.Anokure.R;

/**
 * レビューのお願いとストアページ
 */
public class RateApp {

    public static void showRateDialog(final Activity activity) {
        // Dialogs must be built on the UI thread, so posting there lets callers on any thread use
        // this.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.Rate_Title)
                        .setMessage(R.string.Rate_Message)
                        .setPositiveButton(R.string.Rate_Yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                rate(activity);
                            }
                        })
                        .setNegativeButton(R.string.Rate_No, null)
                        .show();
            }
        });
    }

    /** ストアアプリでアプリのページを開く（ストアアプリが無ければウェブのページ） */
    public static void rate(Activity activity) {
        String id = activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + id));
        }
        activity.startActivity(intent);
    }
}
