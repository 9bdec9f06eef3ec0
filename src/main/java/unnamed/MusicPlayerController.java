/*
 * Drives a floating music bar through one singleton instance. init binds the bar's views and
 * registers a broadcast receiver. play shows the bar and sends start or toggle commands to
 * MusicControlService. The receiver updates the progress bars and play icons from broadcasts that
 * carry a control_mode extra. Click handling, incoming broadcasts and sendControl all share
 * playState, and init must run before play, stop or release because those use the bound views and
 * activity.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvavan.common.module.service.MusicControlService;
import com.dorvavan.common.widget.RoundSeekBar;

/**
 * MusicPlayerController.java
 */
public class MusicPlayerController {

    // 静态变量
    private static MusicPlayerController instance = new MusicPlayerController();

    /**
     * Message code for the delayed hiding of the expanded controls.
     */
    private static int hideMessageWhat = 1;

    // 成员变量
    private Activity activity;

    private View rootView;

    private View playerLayout;

    private ImageView coverImage;

    private ImageView controlButton;

    private ImageView extraControlButton;

    private TextView titleText;

    private RoundSeekBar coverProgress;

    private SeekBar progressBar;

    /**
     * The integer prefix of the tagged URI given to play; it is sent back in the broadcast made
     * when a track ends.
     */
    private int musicUseMode;

    // 播放地址
    private String musicUri;

    /**
     * The views that share clickListener; init attaches the listener to each of them.
     */
    private int[] viewIds = new int[]{
            AppResourceIds.Id.v_music_cover_layout_rl, AppResourceIds.Id.v_music_layout_close_iv,
            AppResourceIds.Id.v_music_control_iv, AppResourceIds.Id.v_music_layout_rl
    };

    /**
     * The last full tagged string passed to play, mode prefix included; it tells a new track apart
     * from the current one.
     */
    private String currentMusic;

    /**
     * init gives both animations a 500 ms duration and fillAfter.
     */
    private AlphaAnimation hideAnimation = new AlphaAnimation(1.0F, 0.0F);

    private AlphaAnimation showAnimation = new AlphaAnimation(0.0F, 1.0F);

    /**
     * Play state as shared with the service: 0 playing, 1 paused, -1 stopped or ended, and 2 sent
     * to resume a paused track.
     */
    private int playState = -1;

    /**
     * True while the user drags the horizontal bar, so PROGRESS broadcasts do not move the bar
     * under the finger.
     */
    private boolean seeking = false;

    private boolean receiverRegistered = false;

    @SuppressLint("HandlerLeak")
    private Handler hideHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Hides only the expanded control layout, not the whole bar.
            playerLayout.setVisibility(View.GONE);
        };
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent == null) {
                return;
            }

            // Broadcasts without this extra are ignored. That includes the track-change broadcast
            // this class sends on the same action, which reaches its own receiver.
            String mode = intent.getStringExtra("control_mode");
            if (ValidateUtils.isEmpty(mode)) {
                return;
            }

            if (mode.equals("LOADING")) {
                int secondary = intent.getIntExtra("percent", 0);
                // Secondary progress shows buffering, and the value is applied unchanged to a bar
                // whose max is 1000.
                progressBar.setSecondaryProgress(secondary);
            } else if (mode.equals("PROGRESS")) {
                if (!seeking) {
                    int progress = intent.getIntExtra("progress", 0);
                    progressBar.setProgress(progress);
                    coverProgress.setProgress(progress);
                }
            } else if (mode.equals("CONTROL")) {
                // A missing state extra counts as 1, which is paused.
                playState = intent.getIntExtra("state", 1);
                if (playState == 0) {
                    setPlayIcon(AppResourceIds.Drawable.btn_pause);
                } else if ((playState == 1) || (playState == -1)) {
                    setPlayIcon(AppResourceIds.Drawable.btn_play);

                    if (playState == -1) {
                        // 播放结束，发送切换音乐的广播
                        Bundle bundle = new Bundle();
                        bundle.putInt("musicusemode", musicUseMode);
                        // This is sent on the action this receiver listens to and carries only
                        // musicusemode.
                        BroadcastUtils.sendBroadcast(activity, "MUSIC_CHANGE_BROADCAST_BROADCASTRECEIVER", bundle);
                    }
                }
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // ClickGuard decides whether this click goes through; a rejected click does nothing.
            if(!ClickGuard.isClickAllowed()){
                return;
            }

            int id = v.getId();
            if (id == AppResourceIds.Id.v_music_cover_layout_rl) {
                // Showing the controls schedules them to hide after 5000 ms, and hiding them by
                // hand cancels that.
                if (playerLayout.isShown()) {
                    playerLayout.setVisibility(View.GONE);
                    hideHandler.removeMessages(hideMessageWhat);
                } else {
                    playerLayout.setVisibility(View.VISIBLE);
                    hideHandler.sendEmptyMessageDelayed(hideMessageWhat, 5000);
                }
            }

            if (id == AppResourceIds.Id.v_music_layout_close_iv) {
                hideHandler.removeMessages(hideMessageWhat);
                stop();
            }

            if (id == AppResourceIds.Id.v_music_control_iv) {
                sendControl(false);
            }

        }

    };

    /*** 成员方法 ***/

    private MusicPlayerController() {
    }

    public static MusicPlayerController getInstance() {
        return instance;
    }

    /**
     * Replaces the activity and root view held by the singleton; the bar stays hidden until play
     * is called.
     */
    public void init(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;

        rootView.setVisibility(View.GONE);
        playerLayout = rootView.findViewById(AppResourceIds.Id.v_music_layout_rl);
        coverImage = (ImageView) rootView.findViewById(AppResourceIds.Id.v_music_cover_iv);
        titleText = (TextView) rootView.findViewById(AppResourceIds.Id.v_music_title_tv);
        controlButton = (ImageView) rootView.findViewById(AppResourceIds.Id.v_music_control_iv);
        coverProgress = (RoundSeekBar) rootView.findViewById(AppResourceIds.Id.v_music_cover_progress_seekbar);
        progressBar = (SeekBar) rootView.findViewById(AppResourceIds.Id.v_music_horizontal_progress_sbar);

        // Progress values sent to and received from the service use this 0–1000 scale.
        progressBar.setMax(1000);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                hideHandler.removeMessages(hideMessageWhat);
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                sendProgress(progress);
                seeking = false;
                // The 5-second hide is scheduled again after a seek, because starting the drag
                // cancelled it.
                hideHandler.sendEmptyMessageDelayed(hideMessageWhat, 5000);
            }
        });

        hideAnimation.setDuration(500);
        hideAnimation.setFillAfter(true);
        showAnimation.setDuration(500);
        showAnimation.setFillAfter(true);

        int length = viewIds.length;
        for (int i = 0; i < length; i++) {
            rootView.findViewById(viewIds[i]).setOnClickListener(clickListener);
        }

        IntentFilter filter = new IntentFilter("MUSIC_CHANGE_BROADCAST_BROADCASTRECEIVER");
        // The receiver is registered on the given activity, and release unregisters it from that
        // same activity.
        activity.registerReceiver(receiver, filter);
        receiverRegistered = true;
    }

    public synchronized void play(String coverUri, String title, String musicUri, ImageView control) {
        extraControlButton = control;

        // Revealing the bar also collapses the expanded controls and fades the bar in.
        if (!rootView.isShown()) {
            playerLayout.setVisibility(View.GONE);
            rootView.setVisibility(View.VISIBLE);
            rootView.startAnimation(showAnimation);
        }

        boolean newMusic = false;
        // musicUri here is the parameter; the field of the same name is set below, once the prefix
        // is split off.
        if (!musicUri.equals(currentMusic)) {
            newMusic = true;
            titleText.setText(title);
            GlideUtil.loadThumbnail(activity, coverUri, AppResourceIds.Drawable.icon_musiccover,coverImage,true);
            String[] mus = musicUri.split("@UEMUSIC@");
            musicUseMode = Integer.valueOf(mus[0]);
            this.musicUri = mus[1];

            progressBar.setProgress(0);
            coverProgress.setProgress(0);
        }

        currentMusic = musicUri;
        // A new track sends state 0; the same track toggles between play and pause.
        sendControl(newMusic);
    }

    private void setPlayIcon(int resId) {
        if (extraControlButton != null) {
            // Keeps the icon the caller passed to play in step with the bar's own button.
            extraControlButton.setImageResource(resId);
        }

        controlButton.setImageResource(resId);
    }

    private void sendProgress(int progress) {
        Intent intent = new Intent(activity, MusicControlService.class);
        intent.putExtra("control_mode", "PROGRESS");
        intent.putExtra("music_uri", musicUri);
        // position is on the 0–1000 scale of progressBar.
        intent.putExtra("position", progress);
        activity.startService(intent);
    }

    private void sendControl(boolean newMusic) {
        Intent intent = new Intent(activity, MusicControlService.class);
        intent.putExtra("control_mode", "CONTROL");
        intent.putExtra("music_uri", musicUri);
        if (newMusic) {
            playState = 0;
            intent.putExtra("state", playState);
        } else {
            // A toggle from paused sends 2 to resume; from playing it sends the new state 1 to
            // pause. The service restarts the track only on 0.
            boolean wasPaused = (playState == 1);
            // From stopped (-1), the toggle sets playState to 0 and wasPaused is false, so 0 is
            // sent and the track restarts.
            if (playState == 0) {
                playState = 1;
                setPlayIcon(AppResourceIds.Drawable.btn_play);
            } else {
                playState = 0;
                setPlayIcon(AppResourceIds.Drawable.btn_pause);
            }
            intent.putExtra("state", wasPaused ? 2 : playState);
        }
        activity.startService(intent);
    }

    public boolean isPlaying(String music) {
        // The check compares the full tagged string, so callers must pass the same value they gave
        // to play.
        return music.equals(currentMusic) && (playState == 0);
    }

    public void stop() {
        if (activity != null) {
            activity.stopService(new Intent(activity, MusicControlService.class));
        }
        playState = -1;
        // rootView must already have been set by init.
        rootView.setVisibility(View.GONE);
        rootView.startAnimation(hideAnimation);
    }

    public void release() {
        stop();
        // A second call skips unregistering because the registered flag is cleared below.
        if (receiverRegistered && activity != null) {
            activity.unregisterReceiver(receiver);
        }
        receiverRegistered = false;
    }

}
