/*
 * Wraps one MediaPlayer, created on first need, that plays a path and switches output between
 * earpiece and speaker through AudioManager. It remembers the last path loaded, so a repeat play
 * call resumes instead of reloading. The completion listener and stream type live in fields, so a
 * player created later by play picks them up. setStreamType only takes effect the next time play
 * loads a new path.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;

public class AudioPlayer {
	private MediaPlayer player;
	private String currentPath;
	private MediaPlayer.OnCompletionListener completionListener;
	private AudioManager audioManager;
	/**
	 * Static fields are set before any instance exists, so this starts at -1. Until setStreamType
	 * passes another value, play leaves the player's own stream type untouched.
	 */
	private int streamType = STREAM_TYPE_DEFAULT;
	public static int STREAM_TYPE_DEFAULT = -1;
	public static int MODE_NORMAL = 0;

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		completionListener = listener;
		// Creates the player here when none exists, so the listener is attached at once. The field
		// copy lets play attach it again to a player made after a failure or stop.
		if (player == null) {
			player = new MediaPlayer();
		}
		player.setOnCompletionListener(listener);
	}

	/**
	 * @param callVoice true 听筒播放，false 扬声器播放
	 */
	public void setAudioRoute(Activity activity, boolean callVoice) {
		// The AudioManager is looked up once, from the first activity passed, and reused on later
		// calls.
		if (audioManager == null) {
			audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		}
		if (callVoice) {
			activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			audioManager.setSpeakerphoneOn(false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			} else {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			}
			audioManager.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
				@Override
				public void onAudioFocusChange(int focusChange) {
				}
			}, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		} else {
			activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
		}
	}

	public void play(String path) {
		if (player == null) {
			player = new MediaPlayer();
			player.setOnCompletionListener(completionListener);
		}
		if (!TextUtils.isEmpty(path)) {
			// Example: play(a) loads a; after pause(), play(a) takes the else branch and resumes
			// with start; play(b) resets the player and loads b.
			if (!path.equals(currentPath)) {
				player.reset();
				try {
					player.setDataSource(path);
					if (streamType != STREAM_TYPE_DEFAULT) {
						player.setAudioStreamType(streamType);
					}
					player.prepareAsync();
					// start is deferred to this callback because prepareAsync returns before the
					// source is ready.
					player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							player.start();
						}
					});
				} catch (IllegalArgumentException e) {
					// After a failure the player is dropped and currentPath is cleared below,
					// so a repeat call with the same path loads it again on a new player.
					player = null;
					e.printStackTrace();
				} catch (IllegalStateException e) {
					player = null;
					e.printStackTrace();
				} catch (IOException e) {
					player = null;
					e.printStackTrace();
				}
                currentPath = player != null ? path : null;
			} else {
				if (player != null) {
					player.start();
				}
			}
		}
	}

	public void pause() {
		if (player != null) {
			player.pause();
		}
	}

	public boolean isPlaying() {
		if (player != null && player.isPlaying()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Releases the player only while it is playing. The field is cleared, so a later call on this
	 * instance creates a new player.
	 */
	public void stop() {
		if (player != null && player.isPlaying()) {
			player.stop();
			player.release();
			player = null;
			currentPath = null;
		}
	}
}
