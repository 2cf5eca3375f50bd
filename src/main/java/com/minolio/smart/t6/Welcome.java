/*
 * Shows a full-screen splash image for two seconds, then opens either the login screen or the
 * password entry screen and closes itself.
 */
package com.minolio.smart.t6;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.minolio.smart.t2.R;

public class Welcome extends Activity {
	private Handler goHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			SharedPreferences sp = getSharedPreferences("l8", Context.MODE_PRIVATE);
			String syspass = sp.getString("sys_pass", null);
			Intent intent = null;
			// With no stored "sys_pass" value, login opens; otherwise InputPass opens with type 0.
			if(TextUtils.isEmpty(syspass)){
				intent = new Intent(Welcome.this,LoginActivity.class);
			}else{
				intent = new Intent(Welcome.this,InputPass.class);
				intent.putExtra("type",0);
			}
			startActivity(intent);
			finish();
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		image.setImageResource(R.mipmap.welcome);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		setContentView(image);
		// Message 0 after 2000 ms triggers the handler; onDestroy removes this same message id.
		goHandler.sendEmptyMessageDelayed(0, 2000);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the pending message so the next screen is not started after this one has already
		// closed.
		goHandler.removeMessages(0);
	}
}
