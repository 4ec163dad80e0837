/*
 * Hosts a full-screen video ad described by an AdConfiguration taken from the launching intent or
 * from saved state. onCreate registers a ScreenStateReceiver, reads the cancel-dialog settings
 * from app metadata and string resources, and builds a PlayerView with an EndCard inside a black
 * root layout. PlayerView callbacks drive playback, end credits, install and close. Lifecycle
 * methods pause and resume the video, keep the screen on during play and hold audio focus while
 * resumed. Outcomes go out through ActionSender tagged with adBroadcastId, and finishAd releases
 * the player, receiver, dialog and views before finishing.
 */
package jp.obnotia.vamp.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import jp.obnotia.vamp.VampLogger;
import jp.obnotia.vamp.player.content.AdContent;
import jp.obnotia.vamp.player.playback.PlaybackState;
import jp.obnotia.vamp.player.playback.PlayerCommand;
import jp.obnotia.vamp.player.view.EndCard;
import jp.obnotia.vamp.player.view.PlayerView;
import jp.obnotia.vamp.player.vast.ActionSender;
import jp.obnotia.vamp.player.vast.AdConfiguration;
import jp.obnotia.vamp.player.vast.AdSession;
import jp.obnotia.vamp.player.vast.CacheAvailability;
import jp.obnotia.vamp.player.vast.StringUtils;

public class VAMPPlayerActivity extends Activity implements PlayerView.Listener {
    private BroadcastReceiver screenStateReceiver;

    /**
     * Set and cleared by ScreenStateReceiver; while it is true, onResume leaves playback paused
     * until the user unlocks.
     */
    boolean screenOff;
    /**
     * Result of requestAudioFocus in onResume; 0 until then.
     */
    private int audioFocusState;
    private AdConfiguration adConfig;
    private AdContent player;
    private EndCard endCard;
    private PlayerView playerView;
    private FrameLayout rootLayout;
    private AdSession adSession;
    private String installUrl;
    /**
     * Tags each ActionSender message; -1 when the intent carried none.
     */
    private long adBroadcastId;
    /**
     * True while the player shows end credits instead of video; it is saved across recreation so
     * resumePlayback can return to them.
     */
    private boolean endCredits;
    private boolean autoInstall;
    /**
     * True between a successful onResume and the next onPause; read by ScreenStateReceiver.
     */
    boolean resumed;
    private boolean cancelDialogShown;
    /**
     * Makes show_endcard take effect once per ad, including across recreation.
     */
    private boolean lpFinished;
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public final void onAudioFocusChange(int focusChange) {
            // Audio focus changes are ignored.
        }
    };
    private AlertDialog alertDialog;
    /**
     * From the adgplayer_cancel_enable metadata; while it is false, no cancel dialog appears and
     * back during playback does nothing.
     */
    private boolean cancelEnabled;
    private String alertMessage;
    private String alertPositiveText;
    private String alertNegativeText;

    private void finishWithError(AdError error) {
        ActionSender.send(this, this.adBroadcastId, error);
        finishAd();
    }

    private void showCancelDialog() {
        // At most one dialog exists at a time; each button and a cancel clear alertDialog and
        // cancelDialogShown, so a later request can open it again.
        if (this.cancelEnabled && this.alertDialog == null) {
            // The screen may turn off while the dialog waits.
            allowScreenOff();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(this.alertMessage);
            builder.setPositiveButton(this.alertPositiveText, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int id) {
                    cancelDialogShown = false;
                    alertDialog = null;
                    // Confirming cancels the ad: the cancel action is broadcast and the activity
                    // finishes.
                    ActionSender.send(VAMPPlayerActivity.this, adBroadcastId, "jp.obnotia.vamp.player.action.cancel");
                    finishAd();
                }
            });
            builder.setNegativeButton(this.alertNegativeText, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int id) {
                    cancelDialogShown = false;
                    alertDialog = null;
                    resumePlayback();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    cancelDialogShown = false;
                    alertDialog = null;
                    resumePlayback();
                }
            });
            this.cancelDialogShown = true;
            this.alertDialog = builder.create();
            this.alertDialog.show();
        }
    }

    /**
     * Null checks make this callable twice, as finishAd followed by onDestroy does; without them,
     * a second unregisterReceiver would throw.
     */
    private void releasePlayer() {
        if (this.playerView != null) {
            if (this.playerView.isPlaying()) {
                this.playerView.pause();
            }
            this.playerView.release();
            this.playerView = null;
        }
        unregisterScreenReceiver();
        // Dismissed here so an open dialog does not outlive the activity's window.
        if (this.alertDialog != null) {
            this.alertDialog.dismiss();
            this.alertDialog = null;
        }
        this.player = null;
        this.adSession = null;
        this.installUrl = null;
        this.adConfig = null;
        if (this.rootLayout != null) {
            VampLogger.removeView(this.rootLayout);
            this.rootLayout = null;
        }
    }

    private void finishAd() {
        releasePlayer();
        finish();
    }

    private void unregisterScreenReceiver() {
        if (this.screenStateReceiver != null) {
            unregisterReceiver(this.screenStateReceiver);
            this.screenStateReceiver = null;
        }
    }

    /**
     * In end credits, the end-credit view is re-entered and played. Otherwise the work happens
     * only if the video is stopped: the screen is kept on and playback starts. With no cancel
     * dialog pending, the position then decides the report: at 0 the play action is broadcast, and
     * above 0 RESUME is sent to the content.
     */
    final void resumePlayback() {
        if (this.player != null && this.playerView != null) {
            if (this.endCredits) {
                enterEndCredits();
                this.playerView.play();
            } else if (!this.playerView.isPlaying()) {
                keepScreenOn();
                this.playerView.play();
                if (!this.cancelDialogShown) {
                    if (this.player.getPosition() > 0.0f) {
                        this.player.sendCommand(PlayerCommand.RESUME);
                    } else {
                        ActionSender.send(this, this.adBroadcastId, "jp.obnotia.vamp.player.action.play");
                    }
                }
            }
        }
    }

    private void pausePlayback() {
        if (this.player != null && this.playerView != null) {
            this.playerView.pause();
        }
    }

    private void allowScreenOff() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Clears keep-screen-on and marks end credits before the view switches to them.
     */
    private void enterEndCredits() {
        allowScreenOff();
        this.endCredits = true;
        this.playerView.startEndCredits();
    }

    /**
     * Also leaves end-credit mode, so any call here returns the view to video.
     */
    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.endCredits = false;
        this.playerView.stopEndCredits();
    }

    private boolean isInstallAllowed() {
        return this.player.isInstallable(this);
    }

    @Override
    public final void onPlayerReady() {
        this.playerView.play();
    }

    @Override
    public final void onClickAction(String name) {
        // Outside end credits a tap on the clickable area resumes the video; in end credits it
        // closes the ad.
        if ("clickable_area".equals(name)) {
            if (!this.endCredits) {
                resumePlayback();
            } else if (isInstallAllowed()) {
                onClickAction("close_button");
            } else {
                onClickAction("close_button");
            }
        } else if ("close_button".equals(name)) {
            ActionSender.send(this, this.adBroadcastId, "jp.obnotia.vamp.player.action.close");
            finishAd();
        } else if ("clickable_text".equals(name)) {
            if (isInstallAllowed()) {
                onClickAction("close_button");
            } else {
                onClickAction("close_button");
            }
        } else if ("install_button".equals(name)) {
            // During the video, the end card handles install. In end credits, install opens
            // immediately and the ad then closes. Either way the click trackings go out.
            this.player.sendCommand(PlayerCommand.CLICK_TRACKING);
            if (!this.endCredits) {
                if (this.endCard != null) {
                    this.endCard.startInstall();
                }
            } else {
                this.player.install(this, this.installUrl);
                onClickAction("close_button");
            }
        } else if ("show_endcard".equals(name) && !this.lpFinished) {
            this.lpFinished = true;
            this.player.showEndCard();
        }
    }

    @Override
    public final void onAdError(AdError error) {
        finishWithError(error);
    }

    @Override
    public final void onAdFinished(boolean completion) {
        // The completed action goes out only when completion is true; end credits start either
        // way.
        if (completion) {
            ActionSender.send(this, this.adBroadcastId, "jp.obnotia.vamp.player.action.completed");
        }
        enterEndCredits();
    }

    @Override
    public final void onPlaybackStarted() {
        keepScreenOn();
    }

    @Override
    public final void onCancelRequested() {
        if (this.cancelDialogShown) {
            this.playerView.pause();
            showCancelDialog();
        }
    }

    @Override
    @TargetApi(17)
    public void onBackPressed() {
        // Back never reaches super, so the system does not finish the activity by default. After
        // playback completes, back closes the ad unless end credits show a closeable end card, in
        // which case only the card closes. Before completion, back opens the cancel dialog when it
        // is enabled and is otherwise ignored.
        if (this.player.getState() == PlaybackState.COMPLETE) {
            if (!this.endCredits || this.endCard == null || !this.endCard.isCloseable()) {
                ActionSender.send(this, this.adBroadcastId, "jp.obnotia.vamp.player.action.close");
                finishAd();
            } else {
                this.endCard.close();
            }
        } else if (this.cancelEnabled && !this.cancelDialogShown) {
            pausePlayback();
            showCancelDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // It must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        unregisterScreenReceiver();
        this.screenStateReceiver = new ScreenStateReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered before the configuration check; the error paths below go through finishAd,
        // which unregisters it.
        registerReceiver(this.screenStateReceiver, intentFilter);
        // Saved state takes precedence over the intent, so a recreated activity keeps the same ad
        // along with its end-credit, dialog, landing and auto-install flags.
        if (savedInstanceState != null) {
            this.adConfig = (AdConfiguration) savedInstanceState.getSerializable("jp.obnotia.vamp.player.AdConfigurationKey");
            this.adBroadcastId = savedInstanceState.getLong("jp.obnotia.vamp.player.AdBroadcastIdentifier");
            this.endCredits = savedInstanceState.getBoolean("jp.obnotia.vamp.player.EndCredits");
            this.cancelDialogShown = savedInstanceState.getBoolean("jp.obnotia.vamp.player.CancelDialogKey");
            this.lpFinished = savedInstanceState.getBoolean("jp.obnotia.vamp.player.LpFinishKey");
            this.autoInstall = savedInstanceState.getBoolean("jp.obnotia.vamp.player.AutoInstallKey");
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                this.adConfig = (AdConfiguration) intent.getSerializableExtra("jp.obnotia.vamp.player.AdConfigurationKey");
                // -1 marks a launch without a broadcast id.
                this.adBroadcastId = intent.getLongExtra("jp.obnotia.vamp.player.AdBroadcastIdentifier", -1L);
            }
            this.endCredits = false;
            this.cancelDialogShown = false;
            this.lpFinished = false;
            this.autoInstall = false;
        }
        this.audioFocusState = 0;
        // Without a configuration nothing is built and the activity finishes with UNSPECIFIED.
        if (this.adConfig == null) {
            finishWithError(AdError.UNSPECIFIED);
        } else {
            this.player = this.adConfig.getContent();
            this.adSession = this.adConfig.getSession();
            this.adSession.setActive(true);
            this.installUrl = this.adConfig.getInstallUrl();
            // A failed cache setup ends the ad with CACHE_SERVICE_ERROR before any view exists.
            if (!CacheAvailability.initCache(this)) {
                finishWithError(AdError.CACHE_SERVICE_ERROR);
            } else {
                this.cancelEnabled = false;
                this.alertMessage = null;
                this.alertPositiveText = null;
                this.alertNegativeText = null;
                PackageManager pkgManager = getPackageManager();
                String pkgName = getPackageName();
                try {
                    // Without GET_META_DATA, metaData is not filled in. Any failure here leaves
                    // cancelEnabled false.
                    ApplicationInfo app = pkgManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
                    if (app.metaData.containsKey("adgplayer_cancel_enable")) {
                        this.cancelEnabled = app.metaData.getBoolean("adgplayer_cancel_enable", false);
                    }
                } catch (Exception e) {
                }
                if (this.cancelEnabled) {
                    Resources res = getResources();
                    // getIdentifier returns 0 for a missing resource, which leaves the matching
                    // text null and triggers its fallback below.
                    int alert_text_id = res.getIdentifier("adgplayer_alert_text", "string", pkgName);
                    int alert_ok_id = res.getIdentifier("adgplayer_alert_ok", "string", pkgName);
                    int alert_cancel_id = res.getIdentifier("adgplayer_alert_cancel", "string", pkgName);
                    if (alert_text_id != 0) {
                        try {
                            this.alertMessage = res.getString(alert_text_id);
                        } catch (Exception e) {
                        }
                    }
                    if (alert_ok_id != 0) {
                        try {
                            this.alertPositiveText = res.getString(alert_ok_id);
                        } catch (Exception e) {
                        }
                    }
                    if (alert_cancel_id != 0) {
                        try {
                            this.alertNegativeText = res.getString(alert_cancel_id);
                        } catch (Exception e) {
                        }
                    }
                    // Empty or missing texts fall back to built-in defaults: a Japanese warning
                    // message, OK and Cancel.
                    if (StringUtils.isEmpty(this.alertMessage)) {
                        this.alertMessage = "再生を中止するとインセンティブが受け取れません。よろしいですか？";
                    }
                    if (StringUtils.isEmpty(this.alertPositiveText)) {
                        this.alertPositiveText = "OK";
                    }
                    if (StringUtils.isEmpty(this.alertNegativeText)) {
                        this.alertNegativeText = "Cancel";
                    }
                }
                this.rootLayout = new FrameLayout(this);
                // With splitting off, one touch sequence is delivered to a single child only.
                this.rootLayout.setMotionEventSplittingEnabled(false);
                this.rootLayout.setBackgroundColor(Color.BLACK);
                FrameLayout videoContainer = new FrameLayout(this);
                // Children of the video container never take focus.
                videoContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                videoContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                FrameLayout.LayoutParams lparam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                lparam.gravity = Gravity.CENTER;
                this.rootLayout.addView(videoContainer, lparam);
                this.endCard = new EndCard(this);
                this.playerView = new PlayerView(this);
                this.playerView.setEndCard(this.endCard);
                this.playerView.setDisplayMode(PlayerView.DISPLAY_FIT_CENTER);
                this.playerView.setListener(this);
                videoContainer.addView(this.playerView, lparam);
                // The end card is configured after PlayerView holds it, using the autoInstall flag
                // restored or reset above.
                this.endCard.configure(this.installUrl, this.autoInstall);
                setContentView(this.rootLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                // The configuration is handed over last, after the content view is set.
                this.playerView.setAdConfiguration(this.adConfig);
            }
        }
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared first so ScreenStateReceiver does not resume playback while the activity is
        // paused.
        this.resumed = false;
        pausePlayback();
        // Focus is abandoned only if onResume obtained it.
        if (this.audioFocusState == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this.focusListener);
        }
        allowScreenOff();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate and re-reads the same keys; it also pushes autoInstall into the end
        // card that onCreate already built.
        this.adConfig = (AdConfiguration) savedInstanceState.getSerializable("jp.obnotia.vamp.player.AdConfigurationKey");
        this.adBroadcastId = savedInstanceState.getLong("jp.obnotia.vamp.player.AdBroadcastIdentifier");
        this.endCredits = savedInstanceState.getBoolean("jp.obnotia.vamp.player.EndCredits");
        this.cancelDialogShown = savedInstanceState.getBoolean("jp.obnotia.vamp.player.CancelDialogKey");
        this.lpFinished = savedInstanceState.getBoolean("jp.obnotia.vamp.player.LpFinishKey");
        this.autoInstall = savedInstanceState.getBoolean("jp.obnotia.vamp.player.AutoInstallKey");
        if (this.endCard != null) {
            this.endCard.setAutoInstall(this.autoInstall);
        }
        if (this.adConfig != null) {
            this.player = this.adConfig.getContent();
            this.adSession = this.adConfig.getSession();
            this.installUrl = this.adConfig.getInstallUrl();
        }
    }

    @Override
    protected void onResume() {
        // The grant result is kept so onPause knows whether to abandon focus.
        this.audioFocusState = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(this.focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        super.onResume();
        // If the resume action cannot be sent, only a warning is logged; resumed stays false and
        // playback stays paused.
        if (!ActionSender.send(this, this.adBroadcastId, "jp.obnotia.vamp.player.action.resume")) {
            VampLogger.logWarning(AdError.UNSPECIFIED.toString());
            return;
        }
        this.resumed = true;
        // With the screen off, playback waits for ACTION_USER_PRESENT, which ScreenStateReceiver
        // turns into resumePlayback.
        if (!this.screenOff) {
            resumePlayback();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate and onRestoreInstanceState.
        outState.putSerializable("jp.obnotia.vamp.player.AdConfigurationKey", this.adConfig);
        outState.putLong("jp.obnotia.vamp.player.AdBroadcastIdentifier", this.adBroadcastId);
        outState.putBoolean("jp.obnotia.vamp.player.EndCredits", this.endCredits);
        outState.putBoolean("jp.obnotia.vamp.player.CancelDialogKey", this.cancelDialogShown);
        outState.putBoolean("jp.obnotia.vamp.player.LpFinishKey", this.lpFinished);
        // autoInstall is refreshed from the end card first, so a change made there survives
        // recreation.
        if (this.endCard != null) {
            this.autoInstall = this.endCard.isAutoInstall();
        }
        outState.putBoolean("jp.obnotia.vamp.player.AutoInstallKey", this.autoInstall);
    }
}
