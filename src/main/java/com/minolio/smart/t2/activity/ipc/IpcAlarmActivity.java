package com.minolio.smart.t2.activity.ipc;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.minolio.smart.t2.BaseActivity;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.activity.ipc.listener.AlarmListener;
import com.minolio.smart.t2.bean.AlarmModel;
import com.minolio.smart.t2.core.IpcParams;
import com.minolio.smart.t2.service.BridgeService;
import com.minolio.smart.t2.util.UIHelper;

import hsl.p2pipcam.nativecaller.NativeCaller;

import org.json.JSONException;
import org.json.JSONObject;

public class IpcAlarmActivity extends BaseActivity implements AlarmListener {

	/**
	 * Native instance handle for the camera; it is 0 when the starting intent has no "_userId"
	 * extra.
	 */
	private long userId;
	private AlarmModel alarmModel;
	private CheckBox cbMove, cbInput, cbVoice, cbIo, cbEmail,
			cbVideo, cbPir;
	private Spinner spMove, spInput, spVoice, spPos, spIo, spImg,
			spTemp;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Created with the activity, so widget updates run on the thread that owns the views. Spinner
	 * positions equal the raw values; for example, motion_sensitivity 2 selects the third entry.
	 * Most checkboxes tick only on exactly 1, but the voice checkbox ticks on any non-zero
	 * alarm_audio.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// This also runs when parsing stopped at a missing key; alarmModel is then null and
			// the widgets are left as they are.
			if (msg.what == 0 && alarmModel != null) {
				spMove.setSelection(alarmModel.getMotion_sensitivity());
				cbMove.setChecked(alarmModel.getMotion_armed() == 1);
				cbInput.setChecked(alarmModel.getInput_armed() == 1);
				spInput.setSelection(alarmModel.getIoin_level());
				cbVoice.setChecked(alarmModel.getAlarm_audio() != 0);
				spVoice.setSelection(alarmModel.getAlarm_audio());
				spPos.setSelection(alarmModel.getAlarmpresetsit());
				cbIo.setChecked(alarmModel.getIolinkage() == 1);
				spIo.setSelection(alarmModel.getIoout_level());
				cbEmail.setChecked(alarmModel.getMail() == 1);
				cbVideo.setChecked(alarmModel.getRecord() == 1);
				spTemp.setSelection(alarmModel.getAlarm_temp());
				cbPir.setChecked(alarmModel.getPirenable() == 1);
				// When snapshot is 0, position 0 is selected; otherwise the spinner shows
				// upload_interval. For example, snapshot 1 with upload_interval 3 selects position
				// 3.
				spImg.setSelection(alarmModel.getSnapshot() == 0 ? 0 : alarmModel.getUpload_interval());
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = getIntent().getLongExtra("_userId", 0);
		setContentView(R.layout.ipc_alarm);
		// initView must run before the progressDialog calls below, because it creates the dialog;
		// in the other order onCreate would fail on a null dialog.
		initView();
        initToolbar();
		// The listener is registered before the request is sent so that the reply has somewhere to
		// go.
		BridgeService.setAlarmListener(this);
		progressDialog.setMessage(getString(R.string.load_ing));
		progressDialog.show();
		NativeCaller.GetParam(userId, IpcParams.GET_PARAM_ALARM);//获取报警的参数
	}

	private void initView(){
		cbMove = (CheckBox) findViewById(R.id.cb_move);
		spMove = (Spinner) findViewById(R.id.sp_move);
		cbInput = (CheckBox) findViewById(R.id.cb_input);
		spInput = (Spinner) findViewById(R.id.sp_input);
		spVoice = (Spinner) findViewById(R.id.sp_voice);
		cbVoice = (CheckBox) findViewById(R.id.cb_voice);
		spPos = (Spinner) findViewById(R.id.sp_pos);
		cbIo = (CheckBox) findViewById(R.id.cb_io);
		spIo = (Spinner) findViewById(R.id.sp_io);
		cbEmail = (CheckBox) findViewById(R.id.cb_email);
		spImg = (Spinner) findViewById(R.id.sp_img);
		cbVideo = (CheckBox) findViewById(R.id.cb_video);
		spTemp = (Spinner) findViewById(R.id.sp_temp);
		cbPir = (CheckBox) findViewById(R.id.cb_pir);
		
		// The two listeners keep cbVoice and spVoice in step. Ticking selects position 1, and
		// unticking selects 0. The echo from setSelection calls setChecked with the state the box
		// already has, so the loop stops. Ticking always resets the sound to 1; for example, a box
		// set at position 3, unticked and ticked again, ends at 1.
		cbVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				spVoice.setSelection(isChecked?1:0);
			}
		});
		spVoice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				cbVoice.setChecked(position != 0);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
        progressDialog = new ProgressDialog(IpcAlarmActivity.this);
        progressDialog.setCanceledOnTouchOutside(false);
	}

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
			case R.id.menu_ok :
				toDo();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Does nothing until a read has filled alarmModel. The schedule fields are sent back unchanged
	 * because this screen has no schedule controls.
	 */
	public void toDo(){
		if (alarmModel == null)
			return;
		// Every value is an int. The key "iolinkage_level" is read from spIo, the same key that
		// alarmGetParamsResult stores as the ioout level, so an unedited value goes back as it
		// arrived.
		JSONObject json = new JSONObject();
		// The spImg position drives two keys. Position 0 sends snapshot 0, and position 3 sends
		// snapshot 1 and upload_interval 3.
		try {
			//动检测灵敏度
			json.put("motion_sensitivity", spMove.getSelectedItemPosition());
			//动检测布防  1：布防， 0：撤防
			json.put("motion_armed", cbMove.isChecked() ? 1 : 0);
			//IO报警布防 1：布防 0：撤防
			json.put("input_armed", cbInput.isChecked() ? 1 : 0);
			//IO报警类型
			json.put("ioin_level", spInput.getSelectedItemPosition());
			//报警声音
			json.put("alarm_audio", spVoice.getSelectedItemPosition());
			//联动预置点编号
			json.put("alarmpresetsit", spPos.getSelectedItemPosition());
			//IO 联动 1：开启          0：关闭
			json.put("iolinkage", cbIo.isChecked() ? 1 : 0);
			//IO 联动电平值
			json.put("iolinkage_level", spIo.getSelectedItemPosition());
			//邮件报警   1：开启   0：关闭
			json.put("mail", cbEmail.isChecked() ? 1 : 0);
			//是否抓拍 0：否  1：是
			json.put("snapshot", spImg.getSelectedItemPosition() == 0 ? 0 : 1);
			//抓拍图片间隔
			json.put("upload_interval", spImg.getSelectedItemPosition());
			//是否录制
			json.put("record", cbVideo.isChecked() ? 1 : 0);
			//温度报警
			json.put("alarm_temp", spTemp.getSelectedItemPosition());
			//pir开关
			json.put("pirenable", cbPir.isChecked() ? 1 : 0);
			
			//报警计划相关参数
			//报警计划是否激活
			json.put("schedule_enable", alarmModel.getSchedule_enable());
			// Each day has three schedule slots, 0 to 2, copied from the last read.
			json.put("schedule_fri_0", alarmModel.getSchedule_fri_0());
			json.put("schedule_fri_1", alarmModel.getSchedule_fri_1());
			json.put("schedule_fri_2", alarmModel.getSchedule_fri_2());
			json.put("schedule_mon_0", alarmModel.getSchedule_mon_0());
			json.put("schedule_mon_1", alarmModel.getSchedule_mon_1());
			json.put("schedule_mon_2", alarmModel.getSchedule_mon_2());
			json.put("schedule_sat_0", alarmModel.getSchedule_sat_0());
			json.put("schedule_sat_1", alarmModel.getSchedule_sat_1());
			json.put("schedule_sat_2", alarmModel.getSchedule_sat_2());
			json.put("schedule_sun_0", alarmModel.getSchedule_sun_0());
			json.put("schedule_sun_1", alarmModel.getSchedule_sun_1());
			json.put("schedule_sun_2", alarmModel.getSchedule_sun_2());
			json.put("schedule_thu_0", alarmModel.getSchedule_thu_0());
			json.put("schedule_thu_1", alarmModel.getSchedule_thu_1());
			json.put("schedule_thu_2", alarmModel.getSchedule_thu_2());
			json.put("schedule_tue_0", alarmModel.getSchedule_tue_0());
			json.put("schedule_tue_1", alarmModel.getSchedule_tue_1());
			json.put("schedule_tue_2", alarmModel.getSchedule_tue_2());
			json.put("schedule_wed_0", alarmModel.getSchedule_wed_0());
			json.put("schedule_wed_1", alarmModel.getSchedule_wed_1());
			json.put("schedule_wed_2", alarmModel.getSchedule_wed_2());
			// The dialog is shown only after every put succeeds; a JSONException skips both the
			// dialog and the SetParam call.
			progressDialog.setMessage(getString(R.string.set_ap_ing));
			progressDialog.show();
			NativeCaller.SetParam(userId, IpcParams.SET_PARAM_ALARM, json.toString());
		} catch (JSONException e) {
			
		}
	}
	
	@Override
	public void alarmGetParamsResult(long userId, String json) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		try {
			JSONObject resultObj = new JSONObject(json);
			alarmModel = new AlarmModel();
			alarmModel.setAlarm_audio(resultObj.getInt("alarm_audio"));
			alarmModel.setAlarm_temp(resultObj.getInt("alarm_temp"));
			alarmModel.setAlarmpresetsit(resultObj.getInt("alarmpresetsit"));
			alarmModel.setInput_armed(resultObj.getInt("input_armed"));
			alarmModel.setIoin_level(resultObj.getInt("ioin_level"));
			alarmModel.setIolinkage(resultObj.getInt("iolinkage"));
			alarmModel.setIoout_level(resultObj.getInt("iolinkage_level"));
			alarmModel.setMail(resultObj.getInt("mail"));
			alarmModel.setMotion_armed(resultObj.getInt("motion_armed"));
			alarmModel.setMotion_sensitivity(resultObj.getInt("motion_sensitivity"));
			alarmModel.setPirenable(resultObj.getInt("pirenable"));
			alarmModel.setRecord(resultObj.getInt("record"));
			alarmModel.setSchedule_enable(resultObj.getInt("schedule_enable"));
			alarmModel.setSchedule_fri_0(resultObj.getInt("schedule_fri_0"));
			alarmModel.setSchedule_fri_1(resultObj.getInt("schedule_fri_1"));
			alarmModel.setSchedule_fri_2(resultObj.getInt("schedule_fri_2"));
			alarmModel.setSchedule_mon_0(resultObj.getInt("schedule_mon_0"));
			alarmModel.setSchedule_mon_1(resultObj.getInt("schedule_mon_1"));
			alarmModel.setSchedule_mon_2(resultObj.getInt("schedule_mon_2"));
			alarmModel.setSchedule_sat_0(resultObj.getInt("schedule_sat_0"));
			alarmModel.setSchedule_sat_1(resultObj.getInt("schedule_sat_1"));
			alarmModel.setSchedule_sat_2(resultObj.getInt("schedule_sat_2"));
			alarmModel.setSchedule_sun_0(resultObj.getInt("schedule_sun_0"));
			alarmModel.setSchedule_sun_1(resultObj.getInt("schedule_sun_1"));
			alarmModel.setSchedule_sun_2(resultObj.getInt("schedule_sun_2"));
			alarmModel.setSchedule_thu_0(resultObj.getInt("schedule_thu_0"));
			alarmModel.setSchedule_thu_1(resultObj.getInt("schedule_thu_1"));
			alarmModel.setSchedule_thu_2(resultObj.getInt("schedule_thu_2"));
			alarmModel.setSchedule_tue_0(resultObj.getInt("schedule_tue_0"));
			alarmModel.setSchedule_tue_1(resultObj.getInt("schedule_tue_1"));
			alarmModel.setSchedule_tue_2(resultObj.getInt("schedule_tue_2"));
			alarmModel.setSchedule_wed_0(resultObj.getInt("schedule_wed_0"));
			alarmModel.setSchedule_wed_1(resultObj.getInt("schedule_wed_1"));
			alarmModel.setSchedule_wed_2(resultObj.getInt("schedule_wed_2"));
			alarmModel.setSnapshot(resultObj.getInt("snapshot"));
			alarmModel.setUpload_interval(resultObj.getInt("upload_interval"));
		} catch (JSONException e) {
			alarmModel = null;
		}
		// Posted even after a failed parse, so the widget update always goes through handler
		// rather than touching views from this callback.
		handler.sendEmptyMessage(0);
	}
	
	@Override
	public void setAlarmParamsResult(long userId, final int result) {
		// Moved onto the UI thread because it closes the dialog and shows toasts. A result of 1
		// means success, and any other value shows the error message.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				if (result == 1) {
					UIHelper.toastShort(IpcAlarmActivity.this, R.string.setting_ok);
				} else {
					UIHelper.toastShort(IpcAlarmActivity.this, R.string.setting_err);
				}
			}
		});
	}
}
