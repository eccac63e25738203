/*
 * Builds a full-screen VideoView in code, attaches playback controls and starts streaming the
 * address passed in the videoUrl extra.
 */
package co.obnevo.traumaupdates;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video whose address comes in the "videoUrl" extra.
 */
public class VideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		MediaController mediaController = new MediaController(this);
		// Anchored to the video so the controls show over it.
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videoUrl")));
		// Called right after the address is set; VideoView begins playing once the stream has been
		// prepared.
		videoView.start();
	}
}
