/*
 * Shows the SD card state and recording options of one camera session, identified by the "_userId"
 * extra, and sends changed options or a format command back. onCreate registers this activity with
 * BridgeService as the SD card listener, shows the progress dialog and asks for
 * GET_PARAM_RECORDSCH. sdGetParamsResult parses the reply into sdModel and posts message 0, which
 * fills the views through handler. The confirm menu sends SET_PARAM_RECORDSCH built from the check
 * boxes and sdModel, and tapping the layout sends SET_PARAM_SDFORMAT after a confirmation dialog.
 * Both set results come back through callbacks that close the dialog and show a toast on the UI
 * thread.
 */
package com.minolio.smart.t2.activity.ipc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.minolio.smart.t2.BaseActivity;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.activity.ipc.listener.SdCardListener;
import com.minolio.smart.t2.bean.SdCardModel;
import com.minolio.smart.t2.core.IpcParams;
import com.minolio.smart.t2.service.BridgeService;
import com.minolio.smart.t2.util.UIHelper;

import hsl.p2pipcam.nativecaller.NativeCaller;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SD卡
 * 
 */
public class IpcSdCardActivity extends BaseActivity implements SdCardListener {
	private TextView tvTotal, tvResidue, tvState;
	private CheckBox cbCover, cbAudio, cbSchedule;
	private long userId;
	private SdCardModel sdModel;
	private ProgressDialog progressDialog;
	/**
	 * Built with no looper argument, so it runs on the thread that creates the activity. Message 0
	 * fills the views from sdModel: sizes get a " M" suffix, status 0 shows not inserted and any
	 * other value shows present, and a box is checked only when its value is 1.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && sdModel != null) {
				tvTotal.setText(sdModel.getSdcard_totalsize() + " M");
				tvResidue.setText(sdModel.getSdcard_remainsize() + " M");
				tvState.setText(sdModel.getSdcard_status() == 0 ? R.string.sd_not_insert : R.string.sd_has);
				cbCover.setChecked(sdModel.getRecord_cover() == 1);
				cbAudio.setChecked(sdModel.getRecord_audio() == 1);
				cbSchedule.setChecked(sdModel.getTime_schedule_enable() == 1);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra leaves userId at 0.
		userId = getIntent().getLongExtra("_userId", 0);
		setContentView(R.layout.ipc_sdcard);
		initToolbar();
		// initView must run before the dialog is used below, since it creates progressDialog.
		initView();

		// The listener is set before the request so its reply has somewhere to go.
		BridgeService.setSdCardListener(this);
		progressDialog.setMessage(getString(R.string.load_ing));
		progressDialog.show();

		NativeCaller.GetParam(userId, IpcParams.GET_PARAM_RECORDSCH);
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText(getTitle());
		tvTotal = (TextView) findViewById(R.id.tv_total);
		tvResidue = (TextView) findViewById(R.id.tv_residue);
		tvState = (TextView) findViewById(R.id.tv_state);
		cbCover = (CheckBox) findViewById(R.id.cb1);
		cbAudio = (CheckBox) findViewById(R.id.cb2);
		cbSchedule = (CheckBox) findViewById(R.id.cb3);
		// One dialog serves the load, save and format steps; touches outside it do not close it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);

		// Tapping the card row asks for confirmation before formatting; the negative button only
		// closes the dialog.
		findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(IpcSdCardActivity.this).setTitle(R.string.sys_hint).setMessage(
						R.string.fat_sd_hint).setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								progressDialog.setMessage(getString(R.string.fat_ing));
								progressDialog.show();
								// The format command carries no parameters; its outcome arrives in
								// setSdFormatParamsResult.
								NativeCaller.SetParam(userId, IpcParams.SET_PARAM_SDFORMAT, null);
							}
						}).setNegativeButton(R.string.channel, null).show();
			}
		});
	}

	@Override
	protected void initToolbar() {
		super.initToolbar();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mToolbar.setNavigationIcon(R.mipmap._back);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_confirm, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_ok:
			toDo();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sends the whole record settings object, with each check box written as 1 or 0.
	 */
	public void toDo() {
		// Nothing to save until a result has created sdModel.
		if (sdModel == null)
			return;
		try {
			JSONObject obj = new JSONObject();
			obj.put("record_audio", cbAudio.isChecked() ? 1 : 0);
			obj.put("record_cover", cbCover.isChecked() ? 1 : 0);
			// cbSchedule sets both record_time and time_schedule_enable to the same value.
			obj.put("record_time", cbSchedule.isChecked() ? 1 : 0);
			obj.put("time_schedule_enable", cbSchedule.isChecked() ? 1 : 0);
			// Card sizes and status are sent back as last read, not as edited values.
			obj.put("sdcard_remainsize", sdModel.getSdcard_remainsize());
			obj.put("sdcard_totalsize", sdModel.getSdcard_totalsize());
			obj.put("sdcard_status", sdModel.getSdcard_status());

			// record_size, schedule_enable and all 21 schedule_<day>_<n> fields, three per
			// weekday, are sent as 0 on every save.
			obj.put("record_size", 0);
			obj.put("schedule_enable", 0);
			obj.put("schedule_fri_0", 0);
			obj.put("schedule_fri_1", 0);
			obj.put("schedule_fri_2", 0);
			obj.put("schedule_mon_0", 0);
			obj.put("schedule_mon_1", 0);
			obj.put("schedule_mon_2", 0);
			obj.put("schedule_sat_0", 0);
			obj.put("schedule_sat_1", 0);
			obj.put("schedule_sat_2", 0);
			obj.put("schedule_sun_0", 0);
			obj.put("schedule_sun_1", 0);
			obj.put("schedule_sun_2", 0);
			obj.put("schedule_thu_0", 0);
			obj.put("schedule_thu_1", 0);
			obj.put("schedule_thu_2", 0);
			obj.put("schedule_tue_0", 0);
			obj.put("schedule_tue_1", 0);
			obj.put("schedule_tue_2", 0);
			obj.put("schedule_wed_0", 0);
			obj.put("schedule_wed_1", 0);
			obj.put("schedule_wed_2", 0);

			progressDialog.setMessage(getString(R.string.set_suc_ing));
			progressDialog.show();
			// The outcome arrives in setSdParamsResult, which closes the dialog.
			NativeCaller.SetParam(userId, IpcParams.SET_PARAM_RECORDSCH, obj.toString());
		} catch (JSONException e) {
		}
	}

	/**
	 * Closes the loading dialog, then parses the reply. If the text is not valid JSON, the earlier
	 * sdModel stays. A missing or non-integer key stops parsing after sdModel was replaced, so
	 * only the fields read so far are set.
	 */
	@Override
	public void sdGetParamsResult(long sessionId, String result) {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.cancel();
		
		try {
			JSONObject obj = new JSONObject(result);
			sdModel = new SdCardModel();
			sdModel.setRecord_audio(obj.getInt("record_audio"));
			sdModel.setRecord_cover(obj.getInt("record_cover"));
			sdModel.setTime_schedule_enable(obj.getInt("time_schedule_enable"));
			sdModel.setSdcard_remainsize(obj.getInt("sdcard_remainsize"));
			sdModel.setSdcard_totalsize(obj.getInt("sdcard_totalsize"));
			sdModel.setSdcard_status(obj.getInt("sdcard_status"));
		} catch (JSONException e) {
		}
		
		// The refresh is posted in every case; it does nothing while sdModel is null.
		handler.sendEmptyMessage(0);
	}

	@Override
	public void setSdParamsResult(long sessionId, final int result) {
		// View work runs on the UI thread; a result of 1 means success and any other value
		// failure.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.cancel();
				
				if (result == 1)
					UIHelper.toastShort(IpcSdCardActivity.this, R.string.setting_ok);
				else
					UIHelper.toastShort(IpcSdCardActivity.this, R.string.setting_err);
			}
		});
	}

	@Override
	public void setSdFormatParamsResult(long sessionId, final int result) {
		// Same as setSdParamsResult, with toasts for the format outcome.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.cancel();

				if (result == 1)
					UIHelper.toastShort(IpcSdCardActivity.this, R.string.fat_sd_success);
				else
					UIHelper.toastShort(IpcSdCardActivity.this, R.string.fat_sd_error);
			}
		});
	}
}
