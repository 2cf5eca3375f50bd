/*
 * Plays one video file named by the "_path" extra in a VideoView with standard media controls,
 * starting playback from onCreate. The toolbar home arrow finishes the activity.
 */
package com.minolio.smart.t2.activity.ipc;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

import com.minolio.smart.t2.BaseActivity;
import com.minolio.smart.t2.R;

/**
 * Plays a recorded video, the file named by the "_path" extra (IpcMsgActivity).
 */
public class IpcVideoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ipc_video);
		initToolbar();

		VideoView videoView = (VideoView) findViewById(R.id.video);
		// The MediaController supplies the play, pause and seek bar that appear when the video is
		// touched.
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(getIntent().getStringExtra("_path"));
		// start may be called before the video is prepared; VideoView records the request and
		// begins playing once preparation completes.
		videoView.start();
	}

	@Override
	protected void initToolbar() {
		super.initToolbar();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mToolbar.setNavigationIcon(R.mipmap._back);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}

		// Returns the superclass result even after finish, so home presses also reach
		// BaseActivity's handler.
		return super.onOptionsItemSelected(item);
	}
}
