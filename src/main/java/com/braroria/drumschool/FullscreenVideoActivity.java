/*
 * Plays the video Uri from the "URI" extra in a fullscreen view with a MediaController, starting
 * it only when "WAS_PLAYING" is true.
 */
package com.braroria.drumschool;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;

import androidx.appcompat.app.AppCompatActivity;

import com.braroria.drumschool.helpers.ExtendedVideoView;

public class FullscreenVideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fullscreen);

        Intent intent = getIntent();
        Uri uri = intent.getParcelableExtra("URI");
        Boolean wasPlaying = intent.getBooleanExtra("WAS_PLAYING", false);

        ExtendedVideoView video = findViewById(R.id.fullscreen_video);
        video.setMediaController(new MediaController(this));
        video.setVideoURI(uri);
        // Moves to 100 ms; with WAS_PLAYING missing or false the video stays paused there.
        video.seekTo(100);
        if (wasPlaying)
            video.start();
    }
}
