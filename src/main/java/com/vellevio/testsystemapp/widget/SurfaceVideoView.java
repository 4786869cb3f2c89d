/*
 * Plays one video file on this SurfaceView through its own MediaPlayer. setVideoPath and reOpen
 * release any previous player, build a fresh one with the listeners kept in fields, and prepare it
 * asynchronously. The display is attached at once if the surface is valid, otherwise in
 * surfaceCreated, and it is detached in surfaceDestroyed. start and pause report to an optional
 * play-state listener, and the player's volume follows the system music stream.
 */
package com.vellevio.testsystemapp.widget;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * 用MediaPlayer播放视频文件的SurfaceView
 */
public class SurfaceVideoView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * 播放状态回调
     */
    public interface OnPlayStateListener {
        void onPlayStateChanged(boolean playing);
    }

    private MediaPlayer mediaPlayer;
    private String videoPath;

    /**
     * Kept so that each new MediaPlayer made by openVideo gets the same callbacks; the setters
     * also apply them to a live player.
     */
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnInfoListener onInfoListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private OnPlayStateListener onPlayStateListener;

    public SurfaceVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setVideoPath(String path) {
        videoPath = path;
        openVideo();
    }

    /**
     * 打开视频：画面在surface创建后再设置
     */
    private void openVideo() {
        // Releasing first means every open throws away the previous player together with its
        // playback position.
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(onPreparedListener);
        mediaPlayer.setOnErrorListener(onErrorListener);
        mediaPlayer.setOnInfoListener(onInfoListener);
        mediaPlayer.setOnCompletionListener(onCompletionListener);
        try {
            mediaPlayer.setDataSource(videoPath);
            // If the surface does not exist yet, prepareAsync still runs, and surfaceCreated
            // attaches the display later.
            if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
                mediaPlayer.setDisplay(getHolder());
            }
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            e.printStackTrace();
            if (onErrorListener != null) {
                // Setup failures reach the same error listener as playback errors, with
                // MEDIA_ERROR_UNKNOWN and extra 0.
                onErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void reOpen() {
        openVideo();
    }

    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            if (onPlayStateListener != null) {
                onPlayStateListener.onPlayStateChanged(true);
            }
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // The listener hears false even when nothing was playing or no player exists.
        if (onPlayStateListener != null) {
            onPlayStateListener.onPlayStateChanged(false);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Setting the field to null is what isReleased and the null guards in the other calls
            // rely on.
            mediaPlayer = null;
        }
    }

    public boolean isReleased() {
        return mediaPlayer == null;
    }

    public void setVolume(float volume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * 系统媒体音量（0~1）
     */
    public static float getSystemVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Guards the division below; for example, stream volume 7 out of a maximum of 15 gives
        // about 0.47.
        if (max <= 0) {
            return 0f;
        }
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 1.0f / max;
    }

    /**
     * 音量键调节系统媒体音量，并同步到播放器
     */
    public void handleVolumeKey(Activity activity, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Only KEYCODE_VOLUME_UP raises the volume; every other key code lowers it.
        int direction = event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE
                : AudioManager.ADJUST_LOWER;
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, 0);
        // Reads the adjusted level back so the player's gain follows the key press; for example, 8
        // of 15 sets both channels to about 0.53.
        setVolume(getSystemVolume(activity));
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
        // A live player picks up the new listener at once; otherwise it is applied at the next
        // open.
        if (mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(l);
        }
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        onErrorListener = l;
        if (mediaPlayer != null) {
            mediaPlayer.setOnErrorListener(l);
        }
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        onInfoListener = l;
        if (mediaPlayer != null) {
            mediaPlayer.setOnInfoListener(l);
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(l);
        }
    }

    public void setOnPlayStateListener(OnPlayStateListener l) {
        onPlayStateListener = l;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches the display to a player that was opened before the surface existed.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            // Detaching stops the player from drawing to a destroyed surface; the player itself
            // stays alive for the next surfaceCreated.
            mediaPlayer.setDisplay(null);
        }
    }
}
