/*
 * Wraps one MediaPlayer that streams audio from a URL and mirrors it on a SeekBar. playUrl resets
 * the player and prepares it asynchronously; onPrepared starts playback and reports success
 * through onMyPrepared, while errors report failure. A main-thread runnable repeats every second
 * only while audio plays, and buffering updates fill the secondary progress. stop releases the
 * player for good, so this object cannot play again afterwards.
 */
package com.dalvitec.tseven.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

/**
 * 语音播放，播放时每秒把进度同步到SeekBar
 */
public class Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener {

    /**
     * 准备完成(true)或出错(false)的回调
     */
    public interface onMyPrepared {
        void onLoad(boolean issuccess);
    }

    /**
     * Public, and set to null by stop; callers must not use it after that.
     */
    public MediaPlayer mediaPlayer;
    private SeekBar skbProgress;
    private onMyPrepared prepared;
    /**
     * Bound to the main looper so SeekBar updates run on the UI thread, whatever thread posts
     * them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            // The loop ends itself when playback pauses or finishes, or after stop.
            if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                return;
            }
            int duration = mediaPlayer.getDuration();
            if (duration > 0) {
                // long arithmetic avoids int overflow: with max 100, 30000 ms played out of 120000
                // ms gives 25.
                skbProgress.setProgress((int) ((long) skbProgress.getMax() * mediaPlayer.getCurrentPosition() / duration));
            }
            handler.postDelayed(this, 1000);
        }
    };

    public Player(SeekBar skbProgress, onMyPrepared prepared) {
        this.skbProgress = skbProgress;
        this.prepared = prepared;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    public void playUrl(String url) {
        try {
            // reset lets a player that already has a source take a new URL.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // setDataSource failures go through the same path as player errors, so the listener
            // receives false.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void play() {
        mediaPlayer.start();
        // Runs the first progress update at once instead of one second later.
        handler.post(updateProgress);
    }

    public void pause() {
        mediaPlayer.pause();
        handler.removeCallbacks(updateProgress);
    }

    public void stop() {
        handler.removeCallbacks(updateProgress);
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        play();
        if (prepared != null) {
            prepared.onLoad(true);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (prepared != null) {
            prepared.onLoad(false);
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The buffer percent is scaled to the bar's range: with max 1000, 40% gives 400.
        skbProgress.setSecondaryProgress(skbProgress.getMax() * percent / 100);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(updateProgress);
        // Sets the bar to full, because the last tick may have run up to a second before the end.
        skbProgress.setProgress(skbProgress.getMax());
    }
}
