/*
 * Shows one image file full screen. The path comes from the launching intent's "_path" extra and
 * is decoded once in onCreate. The toolbar's home arrow closes the screen.
 */
package com.minolio.smart.t2.activity.ipc;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import com.minolio.smart.t2.BaseActivity;
import com.minolio.smart.t2.R;

/**
 * Shows a saved picture, the file named by the "_path" extra (IpcMsgActivity).
 */
public class IpcPictureActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ipc_picture);
		initToolbar();

		ImageView image = (ImageView) findViewById(R.id.img);
		// decodeFile returns null when the file cannot be decoded, and setImageBitmap(null) leaves
		// the view empty.
		image.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("_path")));
	}

	@Override
	protected void initToolbar() {
		super.initToolbar();

		// Home-as-up shows the navigation button, whose icon is then swapped for the app's back
		// image; a press arrives in onOptionsItemSelected as android.R.id.home.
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

		// The superclass is still called after finish, so home presses also pass through
		// BaseActivity's handling.
		return super.onOptionsItemSelected(item);
	}
}
