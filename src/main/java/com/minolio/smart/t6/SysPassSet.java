package com.minolio.smart.t6;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minolio.smart.t2.R;

public class SysPassSet extends Activity implements View.OnClickListener{
	/**
	 * Holds the most recently created screen for getInstance(). It is set at the end of onCreate
	 * and cleared when that screen is destroyed.
	 */
	private static SysPassSet instance;
	private ImageView imgPinOn,imgPinOff;
	private String syspass;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t6_syspassset);
		((TextView)findViewById(R.id.title)).setText(R.string.app_name);
		findViewById(R.id.sub).setVisibility(View.GONE);
		findViewById(R.id.right).setVisibility(View.INVISIBLE);
		layoutPinOn = (LinearLayout)findViewById(R.id.layout1);
		layoutPinOff = (LinearLayout)findViewById(R.id.layout2);
		layoutPinOn.setOnClickListener(this);
		layoutPinOff.setOnClickListener(this);
		imgPinOn = (ImageView)findViewById(R.id.img1);
		imgPinOff = (ImageView)findViewById(R.id.img2);
		syspass = getSharedPreferences("l8", Context.MODE_PRIVATE).getString("sys_pass", null);
		// imgPinOn marks that a password is stored and imgPinOff marks that none is. Exactly one of them is
		// visible.
		if(TextUtils.isEmpty(syspass)){
			imgPinOn.setVisibility(View.INVISIBLE);
			imgPinOff.setVisibility(View.VISIBLE);
		}else{
			imgPinOff.setVisibility(View.INVISIBLE);
			imgPinOn.setVisibility(View.VISIBLE);
		}
		instance = this;
	}
	public void leftClick(View v){
		finish();
	}
	/**
	 * Nothing to do here, because the right button is hidden in onCreate.
	 */
	public void rightClick(View v){}
	private LinearLayout layoutPinOn,layoutPinOff;
	public static SysPassSet getInstance(){
		return instance;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) instance = null;
	}
	
	@Override
	public void onClick(View v) {
		// Tapping the row that is already marked does nothing. Otherwise InputPass opens with type
		// 1 for layoutPinOn or type 2 for layoutPinOff.
		Intent intent = new Intent(this,InputPass.class);
		switch (v.getId()) {
		case R.id.layout1:
			if(imgPinOn.getVisibility()!=View.VISIBLE)
				intent.putExtra("type", 1);
			else return;
			break;
		case R.id.layout2:
			if(imgPinOff.getVisibility()!=View.VISIBLE)
				intent.putExtra("type", 2);
			else return;
			break;
		}
		startActivity(intent);
	}
}
