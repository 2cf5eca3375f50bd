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
	private ImageView img1,img2;
	private String syspass;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t6_syspassset);
		((TextView)findViewById(R.id.title)).setText(R.string.app_name);
		findViewById(R.id.sub).setVisibility(View.GONE);
		findViewById(R.id.right).setVisibility(View.INVISIBLE);
		layout1 = (LinearLayout)findViewById(R.id.layout1);
		layout2 = (LinearLayout)findViewById(R.id.layout2);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		img1 = (ImageView)findViewById(R.id.img1);
		img2 = (ImageView)findViewById(R.id.img2);
		syspass = getSharedPreferences("l8", Context.MODE_PRIVATE).getString("sys_pass", null);
		// img1 marks that a password is stored and img2 marks that none is. Exactly one of them is
		// visible.
		if(TextUtils.isEmpty(syspass)){
			img1.setVisibility(View.INVISIBLE);
			img2.setVisibility(View.VISIBLE);
		}else{
			img2.setVisibility(View.INVISIBLE);
			img1.setVisibility(View.VISIBLE);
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
	private LinearLayout layout1,layout2;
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
		// 1 for layout1 or type 2 for layout2.
		Intent intent = new Intent(this,InputPass.class);
		switch (v.getId()) {
		case R.id.layout1:
			if(img1.getVisibility()!=View.VISIBLE)
				intent.putExtra("type", 1);
			else return;
			break;
		case R.id.layout2:
			if(img2.getVisibility()!=View.VISIBLE)
				intent.putExtra("type", 2);
			else return;
			break;
		}
		startActivity(intent);
	}
}
