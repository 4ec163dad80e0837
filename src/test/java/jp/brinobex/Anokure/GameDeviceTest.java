/*
 * Robolectric tests for the game's device calls: connectivity, vibration, the progress indicator,
 * the storage permission round trip, share intents, analytics events and the review prompt. Each
 * test launches, calls static Anokure methods, and checks what the shadows recorded: started
 * intents, requested permissions, dialogs, the vibration pattern and logs. Steps that touch
 * dialogs are followed by idle before their state is checked.
 */
package jp.brinobex.Anokure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.os.Vibrator;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The device helpers, sharing, analytics and the review. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class GameDeviceTest extends GameHost {

    @Test
    public void onlineCheckVibrationAndIndicator() {
        launch();
        // The shadow network starts connected; clearing the active network later makes this check
        // return false.
        assertTrue(Anokure.getIsConnected());
        Anokure.vibrate();
        // The recorded pattern must be exactly two values, 100 then 50.
        assertArrayEquals(new long[] {100, 50}, shadowOf(game.getSystemService(Vibrator.class)).getPattern());
        Anokure.showIndicator();
        idle();
        Dialog indicator = ShadowDialog.getLatestDialog();
        // The indicator must be a ProgressDialog that is showing, and after hideIndicator and idle
        // the same dialog must no longer show.
        assertTrue(indicator instanceof ProgressDialog && indicator.isShowing());
        Anokure.hideIndicator();
        idle();
        assertFalse(indicator.isShowing());
        shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(Anokure.getIsConnected());
    }

    @Test
    public void storagePermissionIsAskedAndTheAnswerReachesTheGame() {
        launch();
        // The permission is not yet granted, so the request call returns true and asks for
        // WRITE_EXTERNAL_STORAGE alone.
        assertFalse(Anokure.permissionCheckExternalStorage());
        assertTrue(Anokure.requestPermissionExternalStorage());
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertArrayEquals(new String[] {permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // Three results reach the game in order. A grant under the asked code reports true, an
        // empty grant array reports false, and a grant under request code 1 also reports false.
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[0]);
        game.onRequestPermissionsResult(1, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("requestPermissionsResultExternalStorage(true)",
                "requestPermissionsResultExternalStorage(false)", "requestPermissionsResultExternalStorage(false)"), gameLog());
        // Once the permission is granted, the check returns true and the request call returns
        // false.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(Anokure.permissionCheckExternalStorage());
        assertFalse(Anokure.requestPermissionExternalStorage());
    }

    @Test
    public void shareOpensThePageAndHandsTheMessageAndImageOn() throws Exception {
        launch();
        // launchWebView is expected to start an ACTION_VIEW intent carrying the URL.
        Anokure.launchWebView("http://127.0.0.1/news");
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://127.0.0.1/news", page.getDataString());
        Anokure.launchTwitterWithMessage("Cleared!");
        Intent message = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, message.getAction());
        assertEquals("Cleared!", message.getStringExtra(Intent.EXTRA_TEXT));
        File shot = new File(game.getFilesDir(), "shot.png");
        // A 3-byte file is written so the shared stream's size column can be checked against 3.
        Files.write(shot.toPath(), new byte[] {1, 2, 3});
        Anokure.launchTwitterWithImage("Cleared!", shot.getPath());
        Intent image = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, image.getAction());
        assertEquals("Cleared!", image.getStringExtra(Intent.EXTRA_TEXT));
        // The stream URI is queried through the content resolver, and its display name and size
        // must be shot.png and 3.
        try (Cursor c = game.getContentResolver().query(image.getParcelableExtra(Intent.EXTRA_STREAM), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("shot.png 3", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)) + " " + c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void analyticsReportTheGameCountAndEvents() {
        launch();
        Anokure.reportFlurryWithGameCount(5);
        Anokure.reportFlurryWithEvent("STAGE_CLEAR");
        // The game count arrives as the event GAME_COUNT:5, followed by the named event, in call
        // order.
        assertEquals(Arrays.asList("event GAME_COUNT:5", "event STAGE_CLEAR"), log("FlurryAgent"));
    }

    @Test
    public void reviewOpensTheStorePageElseTheWebPage() {
        launch();
        Anokure.showReviewPopup();
        idle();
        AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
        // With no app that resolves the market URI, the positive button opens the https store
        // page.
        review.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent web = shadowOf(game).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=jp.brinobex.Anokure", web.getDataString());
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.brinobex.Anokure"));
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new android.content.pm.ActivityInfo();
        app.activityInfo.packageName = "com.android.vending";
        app.activityInfo.name = "Store";
        // Registering an activity for the market intent makes showReview open that URI instead of
        // the web page.
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(store, app);
        Anokure.showReview();
        assertEquals(store.getData(), shadowOf(game).getNextStartedActivity().getData());
    }
}
