package jp.obnotia.vamp.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import jp.obnotia.vamp.R;
import jp.obnotia.vamp.player.view.EndCard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** VAMPPlayerActivity as Android starts it from the intent the library sends (V3, V4, V7, V5). */
public class PlayerActivityTest extends VampTestBase {
    private ActivityController<VAMPPlayerActivity> controller;
    private VAMPPlayerActivity activity;
    private VideoView video;

    private void start() throws Exception {
        controller = show(load(server.inline(), "onShow"));
        activity = controller.get();
        video = find(activity.getWindow().getDecorView(), VideoView.class);
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        await("onPause"); // the listener hears onPause when the video starts
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void v3_playsTheCachedVideoToItsEndThenEndCardInstallAndClose() throws Exception {
        start();
        assertTrue(video.isPlaying());
        assertEquals(4096, Files.readAllBytes(Paths.get(shadowOf(video).getVideoPath())).length);

        shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
        await("onComplete(true)");
        EndCard endCard = find(activity.getWindow().getDecorView(), EndCard.class);
        assertEquals(View.VISIBLE, endCard.getVisibility());
        activity.onBackPressed(); // the first back closes the end card
        assertEquals(View.GONE, endCard.getVisibility());
        assertFalse(activity.isFinishing());

        ArrayList<View> install = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(install, activity.getString(R.string.vamp_install), View.FIND_VIEWS_WITH_TEXT);
        install.get(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server.url("/lp"), opened.getDataString());
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("onShow", "onPause", "onComplete(true)"), heard);
    }

    @Test
    public void v4_backAsksToCancelCancelResumesAndOkEndsTheAd() throws Exception {
        start();
        video.seekTo(3000);
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(video.isPlaying());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(video.isPlaying());
        await(() -> server.requested("/track/resume")); // an interrupted video sends its resume tracking

        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("onDismiss");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void v7_screenOffKeepsThePlayerPausedUntilUnlock() throws Exception {
        start();
        controller.pause();
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        controller.resume();
        assertFalse(video.isPlaying());
        activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        assertTrue(video.isPlaying());
    }

    @Test
    public void v5_aFailedVideoOrAMissingAdEndsThePlayer() throws Exception {
        start();
        shadowOf(video).getOnErrorListener().onError(new MediaPlayer(), 1, 0);
        await("onError(UNSPECIFIED)");
        assertTrue(activity.isFinishing());

        VAMPPlayerActivity empty = Robolectric.buildActivity(VAMPPlayerActivity.class, new Intent()).setup().get();
        assertTrue(empty.isFinishing());
    }
}
