/*
 * Plays one audio source from a started service that is driven by intents. A CONTROL intent
 * starts, toggles or switches the track, and a PROGRESS intent seeks to a per-mille position. A
 * single static MediaPlayer is created on the first CONTROL request and released in onDestroy. A
 * static Handler re-posts itself every second and, while the player is playing, broadcasts
 * progress on a 0–1000 scale. Control broadcasts carry 0 after a start or resume, 1 after a pause
 * and -1 on completion, and all broadcasts share one action with a control_mode key.
 */
package com.dorvavan.common.module.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dorvavan.common.DorvavanApp;

import unnamed.BroadcastUtils;

public class MusicControlService extends Service {

	/**
	 * Static, so it outlives a service instance; null means no player exists, and onDestroy sets
	 * it back to null.
	 */
	private static MediaPlayer mMediaPlayer = null;
	/**
	 * URI of the track last passed to start; the next request is compared with it to decide
	 * between toggling and switching.
	 */
	private String musicuri = "";
	private static int HANDLER_WHAT = 1;

	public MusicControlService() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.hasExtra("control_mode")) {
			String mode = intent.getStringExtra("control_mode");
			if (mode.equals("CONTROL")) {
				int state = intent.getIntExtra("state", 1);
				// State 0 clears the remembered URI, so start treats even the same URI as a new
				// track and re-prepares it instead of toggling pause.
				if (state == 0) {
					musicuri = "";
				}
				start(intent.getStringExtra("music_uri"));
			} else if (mode.equals("PROGRESS")) {
				int percent = intent.getIntExtra("position", 0);
				if (mMediaPlayer != null) {
					// Position is per mille of the duration: 250 on a 200000 ms track gives 0.25 *
					// 200000 = 50000 ms.
					int progress = (int) (((float) percent / 1000) * mMediaPlayer.getDuration());
					mMediaPlayer.seekTo(progress);
					// Seeking while paused also resumes playback, restarts the one-second tick and
					// reports state 0.
					if (!mMediaPlayer.isPlaying()) {
						mMediaPlayer.start();
						HANDLER.removeMessages(HANDLER_WHAT);
						HANDLER.sendEmptyMessageDelayed(HANDLER_WHAT, 1000);
						sendControlBroadcast(0);
					}
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void start(String musicuri) {
		// Removing before posting keeps a single pending tick, so repeated calls don't stack
		// progress loops.
		HANDLER.removeMessages(HANDLER_WHAT);
		HANDLER.sendEmptyMessageDelayed(HANDLER_WHAT, 1000);
		try {
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(musicuri);
				mMediaPlayer.prepareAsync();
				mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer mp) {
						mMediaPlayer.start();
					}
				});

				mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						Bundle bundle = new Bundle();
						bundle.putString("control_mode", "LOADING");
						// MediaPlayer reports 0–100; multiplying by ten puts it on the same 0–1000
						// scale as progress.
						bundle.putInt("percent", percent * 10);
						BroadcastUtils.sendBroadcast(MusicControlService.this,
								"MUSIC_CHANGE_BROADCAST_BROADCASTRECEIVER", bundle);
					}
				});
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Only a completion after some playback counts; it stops the tick, reports
						// full progress 1000 and state -1.
						if (mp.getCurrentPosition() > 0) {
							HANDLER.removeMessages(HANDLER_WHAT);
							sendProgressBroadcast(1000);
							sendControlBroadcast(-1);
						}
					}
				});
				sendControlBroadcast(0);
			} else {
				// A different URI resets the same player and prepares the new source, keeping the
				// buffering and completion listeners set when it was created.
				if (this.musicuri.equals(musicuri)) {
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.pause();
						sendControlBroadcast(1);
					} else {
						mMediaPlayer.start();
						sendControlBroadcast(0);
					}
				} else {
					mMediaPlayer.reset();
					mMediaPlayer.setDataSource(musicuri);
					mMediaPlayer.prepareAsync();
					mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						public void onPrepared(MediaPlayer mp) {
							mMediaPlayer.start();
						}
					});
					sendControlBroadcast(0);
				}
			}
			// Reached only when nothing threw, so a failed setDataSource leaves the previous URI
			// remembered.
			this.musicuri = musicuri;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static Handler HANDLER = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The tick keeps re-posting while paused but sends nothing; 30000 ms into a 120000 ms
			// track gives 250.
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				int duration = mMediaPlayer.getDuration();// 得到我这首歌曲播放时间 ；
				sendProgressBroadcast((int) (((float) mMediaPlayer.getCurrentPosition() / duration) * 1000));
			}
			HANDLER.sendEmptyMessageDelayed(HANDLER_WHAT, 1000);
		}

	};

	private static void sendProgressBroadcast(int position) {
		Bundle bundle = new Bundle();
		bundle.putString("control_mode", "PROGRESS");
		bundle.putInt("progress", position);
		// Static method, so it sends through the application context instead of the service.
		BroadcastUtils.sendBroadcast(DorvavanApp.APP_CONTEXT,
				"MUSIC_CHANGE_BROADCAST_BROADCASTRECEIVER", bundle);
	}

	private void sendControlBroadcast(int state) {
		Bundle bundle = new Bundle();
		bundle.putString("control_mode", "CONTROL");
		bundle.putInt("state", state);
		BroadcastUtils.sendBroadcast(this,
				"MUSIC_CHANGE_BROADCAST_BROADCASTRECEIVER", bundle);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping and releasing, then nulling the static, lets the next CONTROL request build a
		// fresh player.
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
		}
		mMediaPlayer = null;
	}
}
