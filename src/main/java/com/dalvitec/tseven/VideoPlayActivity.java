/*
 * Plays a video from the "videourl" extra with standard media controls and shows the "videoimg"
 * cover image until the player is prepared. start is called right after the URI is set, so
 * playback begins once preparation finishes, and the prepared callback hides the cover at that
 * moment.
 */
package com.dalvitec.tseven;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dalvitec.tseven.base.BaseActivity;

import me.xiaopan.sketch.Sketch;
import me.xiaopan.sketch.SketchImageView;

/**
 * 播放视频，开始播放前显示封面图
 */
public class VideoPlayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // Final so that the prepared listener below can hide it.
        final SketchImageView cover = (SketchImageView) findViewById(R.id.video_img);
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        Bundle bundle = getIntent().getExtras();
        Sketch.with(this).display(bundle.getString("videoimg"), cover).commit();
        videoView.setMediaController(new MediaController(this));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                cover.setVisibility(View.GONE);
            }
        });
        videoView.setVideoURI(Uri.parse(bundle.getString("videourl")));
        videoView.start();
    }
}
