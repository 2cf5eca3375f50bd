/*
 * Settings menu for one camera: doClick maps the tapped view's id to a settings activity and
 * starts it with the "_did", "_userId" and "_alias" extras this activity received. doClick and
 * leftClick are public and take one View, the form that android:onClick handlers use.
 */
package com.minolio.smart.t2.activity.ipc;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.minolio.smart.t2.BaseActivity;
import com.minolio.smart.t2.R;

public class IpcSetListActivity extends BaseActivity {
	/**
	 * Set in onCreate to the most recently created instance; getInstance returns null before any
	 * onCreate.
	 */
	private static IpcSetListActivity instance;
	private String did;
	private long userId;
	private String alias;

	public static IpcSetListActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ipc_setlist);
		initToolbar();

		did = getIntent().getStringExtra("_did");
		// A missing extra leaves userId at 0.
		userId = getIntent().getLongExtra("_userId", 0);
		alias = getIntent().getStringExtra("_alias");
		instance = this;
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

		return super.onOptionsItemSelected(item);
	}

	public void doClick(View v) {
		Class<?> to = null;
		switch (v.getId()) {
		case R.id.sd:// SD卡
			to = IpcSdCardActivity.class;
			break;
		case R.id.wifi:// 无线局域网
			to = IpcWifiActivity.class;
			break;
		case R.id.ftp:// FTP服务
			to = IpcFtpActivity.class;
			break;
		case R.id.user:// 用户
			to = IpcUserActivity.class;
			break;
		case R.id.alarm:// 报警
			to = IpcAlarmActivity.class;
			break;
		case R.id.email:// 邮件
			to = IpcEmailActivity.class;
			break;
		case R.id.ap:// AP设置
			to = IpcApActivity.class;
			break;
		case R.id.ddns:// DDNS
			to = IpcDdnsActivity.class;
			break;
		case R.id.alias:// 修改别名
			to = IpcAliasActivity.class;
			break;
		case R.id.date:// 日期格式
			to = IpcDateActivity.class;
			break;
		}
		// Ids not in the switch leave to null, so the tap does nothing.
		if (to != null) {
			Intent it = new Intent(this, to);
			it.putExtra("_did", did);
			it.putExtra("_userId", userId);
			it.putExtra("_alias", alias);
			startActivity(it);
		}
	}
	
	/**
	 * Closes the screen, the same as the Up button.
	 */
	public void leftClick(View v) {
		finish();
	}
}
