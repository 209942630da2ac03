/*
 * showRemoteVideo puts the URL under the VIDEO_URL key and starts the activity, and onCreate reads
 * that same key back from its launching intent. onCreate then attaches a MediaController to the
 * VideoView and starts playback.
 */
package com.altarex.presentations.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.altarex.presentations.R;

/**
 * Plays one video from its URL, with the standard play, pause and seek controls.
 */
public class VideoPlayerActivity extends BaseActivity {

    /**
     * This is the intent extra key that showRemoteVideo writes and onCreate reads.
     */
    private static final String VIDEO_URL = "videoURL";

    public static void showRemoteVideo(Context context, String url) {
        Intent videoPlayerActivity = new Intent(context, VideoPlayerActivity.class);
        videoPlayerActivity.putExtra(VIDEO_URL, url);
        context.startActivity(videoPlayerActivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        MediaController mediaController = new MediaController(this);
        // Anchoring places the controls over the video view.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // A launch without this extra yields a null string here, but showRemoteVideo always sets
        // it.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra(VIDEO_URL)));
        // Playback starts once the video is prepared, not at this call.
        videoView.start();
    }
}
