/*
 * Drives VAMPPlayerActivity under Robolectric with an ad from the local ad server, firing the
 * VideoView shadow's prepared, completion and error listeners by hand. start() brings the player
 * to playing. Each test then plays, backs out, recreates, locks the screen or fails, and checks
 * the events in heard and the ordered tracking requests the server received.
 */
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
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.obnotia.vamp.R;
import jp.obnotia.vamp.player.view.EndCard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** VAMPPlayerActivity as Android starts it from the intent the library sends. */
public class PlayerActivityTest extends VampTestBase {
    /**
     * Set by start(). After controller.recreate() the video is looked up again, because the new
     * activity has its own view.
     */
    private ActivityController<VAMPPlayerActivity> controller;
    private VAMPPlayerActivity activity;
    private VideoView video;

    private void start() throws Exception {
        controller = show(load(server.inline(), "onShow"));
        activity = controller.get();
        video = find(activity.getWindow().getDecorView(), VideoView.class);
        // The shadow VideoView never prepares media itself, so firing its prepared listener is
        // what lets the player start.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        await("onPause"); // the listener hears onPause when the video starts
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tracking requests the ad server received, in order, once the given one has come. */
    private List<String> tracked(String last) throws InterruptedException {
        await(() -> server.requested(last));
        List<String> tracked = new ArrayList<>();
        // Keeps the server's arrival order and drops every request outside /track/.
        for (String request : server.requests) {
            if (request.startsWith("/track/")) {
                tracked.add(request);
            }
        }
        return tracked;
    }

    @Test
    public void sendsTheTrackingOfEachMomentOnceAndInOrderAsTheVideoPlaysToItsEnd() throws Exception {
        start();
        shadowOf(video).setDuration(10000);
        // Steps the position from 0 to 10000 ms in 41 steps of 250 ms, advancing the looper by the
        // same amount so the player's checks see each moment. The completion call then stands in
        // for the video's end.
        for (int ms = 0; ms <= 10000; ms += 250) {
            video.seekTo(ms);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
        assertEquals(Arrays.asList("/track/impression", "/track/start", "/track/progress/1.5s", "/track/firstQuartile",
                "/track/midpoint", "/track/progress/60", "/track/thirdQuartile", "/track/progress/9s", "/track/complete"),
                tracked("/track/complete"));
    }

    @Test
    public void playsTheCachedVideoToItsEndThenEndCardInstallAndClose() throws Exception {
        start();
        assertTrue(video.isPlaying());
        // The video plays from the cached file, which holds all 4096 bytes.
        assertEquals(4096, Files.readAllBytes(Paths.get(shadowOf(video).getVideoPath())).length);

        shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
        await("onComplete(true)");
        EndCard endCard = find(activity.getWindow().getDecorView(), EndCard.class);
        assertEquals(View.VISIBLE, endCard.getVisibility());
        activity.onBackPressed(); // the first back closes the end card
        assertEquals(View.GONE, endCard.getVisibility());
        assertFalse(activity.isFinishing());

        ArrayList<View> install = new ArrayList<>();
        // Finds the install button by its label. Clicking it opens the landing page passed to
        // loadAd as a view intent and finishes the player.
        activity.getWindow().getDecorView().findViewsWithText(install, activity.getString(R.string.vamp_install), View.FIND_VIEWS_WITH_TEXT);
        install.get(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server.url("/lp"), opened.getDataString());
        assertTrue(activity.isFinishing());
        await(() -> server.requested("/track/click")); // the install button sends the click trackings
        // At this point heard holds no onDismiss, unlike leaving through the back dialog's OK.
        assertEquals(Arrays.asList("onShow", "onPause", "onComplete(true)"), heard);
    }

    @Test
    public void backAsksToCancelCancelResumesAndOkEndsTheAd() throws Exception {
        start();
        video.seekTo(3000);
        // Back during playback opens the cancel dialog and pauses the video.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(video.isPlaying());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The resumed playback is checked only after the main looper runs its queued work.
        idle();
        assertTrue(video.isPlaying());
        // an interrupted video sends its pause tracking, then its resume tracking
        assertEquals(Arrays.asList("/track/impression", "/track/start", "/track/pause", "/track/resume"), tracked("/track/resume"));

        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("onDismiss");
        assertTrue(activity.isFinishing());
        assertEquals(1, Collections.frequency(tracked("/track/resume"), "/track/pause")); // once in a showing
    }

    @Test
    public void aDialogOpenWhenThePlayerIsRecreatedAsksAgainOnceTheVideoIsReady() throws Exception {
        start();
        activity.onBackPressed();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // The new activity does not keep the open dialog. It asks again once its own VideoView is
        // prepared.
        controller.recreate();
        video = find(controller.get().getWindow().getDecorView(), VideoView.class);
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A different dialog instance, and the video stays paused while it shows.
        assertTrue(again != first && again.isShowing());
        assertFalse(video.isPlaying());

        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> Collections.frequency(heard, "onPause") == 2); // the play action goes out again
        assertTrue(video.isPlaying());
        controller.get().onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != again && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void screenOffKeepsThePlayerPausedUntilUnlock() throws Exception {
        start();
        // After pausing and the screen going off, resume alone must not restart the video;
        // USER_PRESENT, sent on unlock, does.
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
    public void aFailedVideoOrAMissingAdEndsThePlayer() throws Exception {
        start();
        // A what of 1 is MediaPlayer.MEDIA_ERROR_UNKNOWN, which the listener hears as UNSPECIFIED.
        shadowOf(video).getOnErrorListener().onError(new MediaPlayer(), 1, 0);
        await("onError(UNSPECIFIED)");
        assertTrue(activity.isFinishing());
        await(() -> server.requested("/track/error")); // and the ad's error URLs

        // A bare intent has no ad configuration extra, so the activity finishes right after setup.
        VAMPPlayerActivity empty = Robolectric.buildActivity(VAMPPlayerActivity.class, new Intent()).setup().get();
        assertTrue(empty.isFinishing());
    }
}
