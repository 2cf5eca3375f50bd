/*
 * Shows a live camera stream full screen and turns on-screen buttons, touches and popups into
 * commands for the device selected by the launching intent's user id. onCreate builds the views
 * and audio objects, registers with BridgeService for callbacks, then a background task binds the
 * renderer, starts the stream and asks for the camera settings. Those settings come back through
 * cameraGetParamsResult and fill the brightness, contrast and LED state that the popups and LED
 * button use later. Audio from the device is queued into a buffer feeding the player only while it
 * plays; holding the talk button swaps playback for microphone capture sent to the device.
 * onDestroy stops playback, the stream and the recorder.
 */
package com.minolio.smart.t2.activity.ipc;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.minolio.smart.t2.BaseActivity;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.activity.ipc.listener.PlayListener;
import com.minolio.smart.t2.adapter.ViewPagerAdapter;
import com.minolio.smart.t2.bean.IpcMsg;
import com.minolio.smart.t2.core.IpcHelper;
import com.minolio.smart.t2.core.IpcParams;
import com.minolio.smart.t2.core.MyRender;
import com.minolio.smart.t2.core.MyRender.RenderListener;
import com.minolio.smart.t2.dao.IpcMsgDao;
import com.minolio.smart.t2.service.BridgeService;
import com.minolio.smart.t2.util.UIHelper;

import hsl.p2pipcam.nativecaller.DeviceSDK;
import hsl.p2pipcam.nativecaller.NativeCaller;
import hsl.p2pipcam.util.AudioPlayer;
import hsl.p2pipcam.util.CustomAudioRecorder;
import hsl.p2pipcam.util.CustomAudioRecorder.AudioRecordResult;
import hsl.p2pipcam.util.CustomBuffer;
import hsl.p2pipcam.util.CustomBufferData;
import hsl.p2pipcam.util.CustomBufferHead;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ipc play UI
 */
public class IpcPlayActivity extends BaseActivity implements RenderListener,
		PlayListener, AudioRecordResult, OnTouchListener {
	/**
	 * Drawn into by MyRender; it also takes touches that toggle the bars or pan the camera.
	 */
	private GLSurfaceView glSurfaceView;
	private MyRender myRender;
	/**
	 * Device handle passed to every DeviceSDK and NativeCaller call; callbacks for other ids are
	 * ignored. Defaults to 0 when the intent lacks it.
	 */
	private long userId;
	private String did;
	private String alias;

	private View topView;
	/**
	 * The two selection states of ibHor and ibVert are combined into one value sent for param 5,
	 * so each button's handler reads the other's state.
	 */
	private ImageButton ibHor; // 镜头转动
	private ImageButton ibVert;
	private ImageButton ibHoriTour; // 镜头是否巡航
	private ImageButton ibVertTour;

	private View bottomView;
	private ImageButton ibVoice; // 开启或关闭音频
	private ImageButton ibVideo; // 开始或停止录像
	private ImageButton ibLed; // 开启或关闭红外灯
	private ImageButton ibSay; // 按下说话，松开结束说话

	private Animation animTopShow;
	private Animation animTopHide;
	private Animation animBottomShow;
	private Animation animBottomHide;
	private Animation animSay;
	private LinearLayout progressLayout;

	private PopupWindow seekBarPopWindow;
	private PopupWindow qualityPopWindow;
	private PopupWindow presetPopupWindow;

	/**
	 * Loaded from the device's parameter reply, set to 128 if that reply can't be parsed, and 0
	 * until then; the seekbar popup starts from these.
	 */
	private int mBright; // 亮度
	private int mContrast; // 对比度
	/**
	 * Set from the reply's ircut field; only used to set the LED button's selected state.
	 */
	private boolean mLedOn; // 是否开启红外灯
	/**
	 * Read once in onCreate; popups size themselves from these.
	 */
	private int mScreenWidth;
	private int mScreenHeight;

	private boolean isVideo = false; // 是否正在录像
	private boolean isRecord = false; // 是否正在说话
	
	/**
	 * Holds PCM chunks from callBackAudioData; audioPlayer reads from it, so it is cleared each
	 * time playback restarts.
	 */
	private CustomBuffer audioBuffer;
	private AudioPlayer audioPlayer;

	/**
	 * Set in onCreate and cleared in onDestroy only if it still points at this activity, so a
	 * newer instance is not cleared by an older one ending.
	 */
	public static IpcPlayActivity instance;

	/**
	 * get instance of class
	 */
	public static IpcPlayActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.ipc_play);
		instance = this;

		// Registers this activity to receive the device callbacks implemented below (parameters,
		// audio, video, alarms).
		BridgeService.setPlayListener(this);
		
		customAudioRecorder = new CustomAudioRecorder(this);	//初始化录音
		
		audioBuffer = new CustomBuffer();
		audioPlayer = new AudioPlayer(audioBuffer);
		
		// These extras must be read before LoadTask runs, since the task uses userId.
		did = getIntent().getStringExtra("_did");
		userId = getIntent().getLongExtra("_userId", 0);
		alias = getIntent().getStringExtra("_alias");
		mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();

		// Views and the renderer are built before LoadTask starts, because the task hands myRender
		// to the SDK.
		initSurfaceView();
		initTopView();
		initSayView();
		initBottomView();
		initAnim();

		new LoadTask().execute();
	}
	
	/**
	 * Stops device audio before clearing the buffer and stopping the player, so no new chunks
	 * arrive for a stopped player; then stops the stream and frees the recorder.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this)
			instance = null;

		DeviceSDK.stopPlayAudio(userId);
		audioBuffer.ClearAll();
		audioPlayer.AudioPlayStop();
		DeviceSDK.stopPlayStream(userId);
		customAudioRecorder.releaseRecord();
	}

	private void initSurfaceView() {
		glSurfaceView = (GLSurfaceView) findViewById(R.id.glsurfaceview);
		// The listener is set before setRenderer so initComplete and takePicture reach this
		// activity from the first frame.
		myRender = new MyRender(glSurfaceView);
		myRender.setListener(this);
		glSurfaceView.setRenderer(myRender);

		progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
		glSurfaceView.setOnTouchListener(this);
	}

	private void initTopView() {
		topView = findViewById(R.id.top);
		ibHor = (ImageButton) findViewById(R.id.ib_hor);
		ibVert = (ImageButton) findViewById(R.id.ib_vert);
		ibHoriTour = (ImageButton) findViewById(R.id.ib_hori_tour);
		ibVertTour = (ImageButton) findViewById(R.id.ib_vert_tour);
	}

	private void initSayView() {
		ibSay = (ImageButton) findViewById(R.id.ib_say);
		// Press starts talking and release ends it; returning false lets the button still get its
		// normal press handling.
		ibSay.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					talkback(true);
					break;
				case MotionEvent.ACTION_UP:
					talkback(false);
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Created in onCreate; recorded chunks come back through AudioRecordData and go to the device.
	 */
	CustomAudioRecorder customAudioRecorder;
	/**
	 * 开始与停止说话
	 * 
	 * @param toTalk
	 *            开始说话
	 */
	private void talkback(boolean toTalk) {
		// Talking and listening exclude each other: pressing stops device audio and the local
		// player, then starts talk mode and the recorder.
		if (toTalk) {
				DeviceSDK.stopPlayAudio(userId);
				audioBuffer.ClearAll();
				audioPlayer.AudioPlayStop();
				DeviceSDK.startTalk(userId);
				customAudioRecorder.StartRecord();
			DeviceSDK.stopTalk(userId);
			customAudioRecorder.StopRecord();
			DeviceSDK.startTalk(userId);
			customAudioRecorder.StartRecord();

		} else {
				DeviceSDK.stopTalk(userId);
				customAudioRecorder.StopRecord();
			audioBuffer.ClearAll();
			audioPlayer.AudioPlayStart();
			DeviceSDK.startPlayAudio(userId, 1);
		}

	}

	private void initBottomView() {
		bottomView = findViewById(R.id.bottom);
		ibVoice = (ImageButton) findViewById(R.id.ib_voice);
		ibVideo = (ImageButton) findViewById(R.id.ib_video);
		ibLed = (ImageButton) findViewById(R.id.ib_led);
	}

	private void initAnim() {
		animTopShow = AnimationUtils
				.loadAnimation(this, R.anim.anim_top_show);
		animTopHide = AnimationUtils
				.loadAnimation(this, R.anim.anim_top_hide);

		animBottomShow = AnimationUtils.loadAnimation(this,
				R.anim.anim_bottom_show);
		animBottomHide = AnimationUtils.loadAnimation(this,
				R.anim.anim_bottom_hide);
	}

	/**
	 * bottom ui button click method
	 * 
	 * @param v
	 *            button view
	 */
	public void bottomClick(View v) {
		// Any open popup closes first, whatever button was pressed.
		dismissPopWindow();

		switch (v.getId()) {
		case R.id.ib_hor: // 镜头向左或向右移动
			// The value encodes both toggles: 2 if ibHor ends selected, plus 1 if ibVert is
			// selected. With both off, pressing this sends 2; pressing ibVert next sends 3.
			int hValue;
			if (ibHor.isSelected()) { // 镜头向左移动
				ibHor.setSelected(false);
				if (ibVert.isSelected()) {
					hValue = 1;
				} else {
					hValue = 0;
				}
			} else { // 镜头向右移动
				ibHor.setSelected(true);
				if (ibVert.isSelected()) {
					hValue = 3;
				} else {
					hValue = 2;
				}
			}
			JSONObject horObj = new JSONObject();
			try {
				horObj.put("param", 5);
				horObj.put("value", hValue);

				NativeCaller.SetParam(userId, IpcParams.SET_PARAM_CAMERA, horObj.toString());
			} catch (JSONException e) {

			}
			break;
		case R.id.ib_vert: // 镜头垂直谈动
			// Same encoding as ib_hor seen from the other button: 2 if ibHor is selected, plus 1
			// if ibVert ends selected. With ibHor on, turning ibVert on sends 3.
			int vValue;
			if (ibVert.isSelected()) { // 镜头向上移动
				ibVert.setSelected(false);
				if (ibHor.isSelected()) {
					vValue = 2;
				} else {
					vValue = 0;
				}
			} else { // 镜头向下移动
				ibVert.setSelected(true);
				if (ibHor.isSelected()) {
					vValue = 3;
				} else {
					vValue = 1;
				}
			}
			JSONObject vertObj = new JSONObject();
			try {
				vertObj.put("param", 5);
				vertObj.put("value", vValue);

				NativeCaller.SetParam(userId, IpcParams.SET_PARAM_CAMERA, vertObj.toString());
			} catch (JSONException e) {

			}
			break;
		case R.id.ib_hori_tour: // 是否巡航
			// The selected state mirrors whether a horizontal patrol command was last sent; the
			// next press sends the opposite command.
			if (ibHoriTour.isSelected()) { // 非巡航
				NativeCaller.PtzControl(userId, IpcParams.PTZ_HPATROL_STOP);
				ibHoriTour.setSelected(false);
			} else { // 巡航
				NativeCaller.PtzControl(userId, IpcParams.PTZ_HPATROL);
				ibHoriTour.setSelected(true);
			}
			break;
		case R.id.ib_vert_tour: // 是否巡航
			if (ibVertTour.isSelected()) { // 非巡航
				NativeCaller.PtzControl(userId, IpcParams.PTZ_VPATROL_STOP);
				ibVertTour.setSelected(false);
			} else { // 巡航
				NativeCaller.PtzControl(userId, IpcParams.PTZ_VPATROL);
				ibVertTour.setSelected(true);
			}
			break;
		case R.id.ib_voice: // 打开或关闭声音
			// The talk button is shown only while sound is on, since talking restarts playback
			// when released.
			if (ibVoice.isSelected()) {
				ibVoice.setSelected(false);
				openAudio(false);
				ibSay.setVisibility(View.GONE);
			} else {
				ibVoice.setSelected(true);
				openAudio(true);
				ibSay.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.ib_pic: // 拍照
			// The capture itself happens later: the flag makes the renderer call takePicture with
			// the next frame, which saves the bitmap.
			if (IpcHelper.isSDCardMounted()) {
				myRender.setTakePicture(true);
				MediaPlayer player = MediaPlayer.create(this,
						R.raw.photoshutter);
				player.start();
				UIHelper.toastShort(this, R.string.pic_ok);
			} else {
				UIHelper.toastShort(this, R.string.not_sdcard);
			}
			break;
		case R.id.ib_video:
			// Selected means recording; the message row below is written when recording starts,
			// with the start time and the target file path.
			if (ibVideo.isSelected()) { // 停止录像
				UIHelper.toastLong(this, R.string.video_stop);
				ibVideo.setSelected(false);
				NativeCaller.StopRecord(userId);
			} else { // 开始录像
				UIHelper.toastLong(this, R.string.video_ing);
				ibVideo.setSelected(true);
				String fileName = IpcHelper.getVideoPath(this, did)
						.getAbsolutePath();
				// The output file path comes from IpcHelper per device.
				NativeCaller.StartRecord(userId, fileName, 176, 144, 20);

				IpcMsg msg = new IpcMsg();
				msg.setDid(did);
				msg.setAlias(alias);
				msg.setPath(fileName);
				String time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
						.format(new Date());
				msg.setTime(time);
				msg.setType(2); // 2为视频
				IpcMsgDao.add(msg);
			}
			break;
		case R.id.ib_quality:
			setQuality();
			break;
		case R.id.ib_preset:
			preset();
			break;
		case R.id.ib_brightness:
			setBrightOrContrast(0);
			break;
		case R.id.ib_contrast:
			setBrightOrContrast(1);
			break;
		case R.id.ib_default:
			// Sends param 7 with value 0 and then shows the defaults toast; on a JSON error
			// neither happens.
			JSONObject obj = new JSONObject();
			try {
				obj.put("param", 7);
				obj.put("value", 0);

				NativeCaller.SetParam(userId, IpcParams.SET_PARAM_CAMERA, obj.toString());
				UIHelper.toastShort(this, R.string.video_params_default);
			} catch (JSONException e) {

			}
			break;
		case R.id.ib_led: // 开启或关闭红外灯
			JSONObject ledObj = new JSONObject();
			try {
				ledObj.put("param", 20);
				// Sends 1 when the button is not yet selected and 0 when it is; the toast is
				// chosen from the old state, and the state flips last.
				ledObj.put("value", ibLed.isSelected() ? 0 : 1);

				NativeCaller.SetParam(userId, IpcParams.SET_PARAM_CAMERA, ledObj.toString());
			} catch (JSONException e) {

			}
			UIHelper.toastShort(this, ibLed.isSelected() ? R.string.led_off
					: R.string.led_on);
			ibLed.setSelected(!ibLed.isSelected());
			break;
		}
	}

	/**
	 * dismiss popupwindow
	 * 
	 * @return whether have popupwindow to dismiss
	 */
	public boolean dismissPopWindow() {
		// True if at least one of the three popups was open and got dismissed; popups never
		// created are skipped by the null checks.
		boolean dismissed = false;

		if (seekBarPopWindow != null && seekBarPopWindow.isShowing()) {
			seekBarPopWindow.dismiss();
			dismissed = true;
		}

		if (qualityPopWindow != null && qualityPopWindow.isShowing()) {
			qualityPopWindow.dismiss();
			dismissed = true;
		}

		if (presetPopupWindow != null && presetPopupWindow.isShowing()) {
			presetPopupWindow.dismiss();
			dismissed = true;
		}


		return dismissed;
	}

	/**
	 * set brightness or contrast
	 * 
	 * @param type
	 *            0 brightness 1 contrast
	 */
	private void setBrightOrContrast(final int type) {
		// One popup serves both settings; type picks which field seeds the bar and which param (1
		// or 2) is sent.
		View view = getLayoutInflater().inflate(R.layout.ipc_seekbar, null);
		SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar);
		final TextView text = (TextView) view.findViewById(R.id.text);

		if (type == 0) {
			seekBar.setProgress(mBright);
			text.setText(mBright + " / 255");
		} else {
			seekBar.setProgress(mContrast);
			text.setText(mContrast + " / 255");
		}

		// The label follows the bar while dragging, but the device gets the value only once, on
		// release, and the field is updated at the same time.
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				if (type == 0) { // 设置亮度
					mBright = progress;
					JSONObject obj = new JSONObject();
					try {
						obj.put("param", 1);
						obj.put("value", mBright);
						NativeCaller.SetParam(userId, IpcParams.SET_PARAM_CAMERA, obj.toString());
					} catch (Exception e) {

					}
				} else { // 设置对比度
					mContrast = progress;
					JSONObject obj = new JSONObject();
					try {
						obj.put("param", 2);
						obj.put("value", mContrast);
						NativeCaller.SetParam(userId, IpcParams.SET_PARAM_CAMERA, obj.toString());
					} catch (Exception e) {

					}
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				text.setText(progress + " / 255");
			}
		});

		// A new popup replaces the field each time; bottomClick dismisses the old one before this
		// runs.
		seekBarPopWindow = new PopupWindow(view, mScreenWidth / 2, 160);
		seekBarPopWindow.setOutsideTouchable(true);
		seekBarPopWindow.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		seekBarPopWindow.showAtLocation(glSurfaceView, Gravity.CENTER, 0, 0);
	}

	/**
	 * set quality
	 */
	private void setQuality() {
		View view = getLayoutInflater().inflate(R.layout.ipc_quality, null);
		qualityPopWindow = new PopupWindow(view, mScreenWidth / 3,
				mScreenHeight / 2);
		qualityPopWindow.setOutsideTouchable(true);
		qualityPopWindow.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		qualityPopWindow.showAtLocation(glSurfaceView, Gravity.CENTER, 0, 0);

		// Each choice stops the current stream and restarts it with a different last argument: md
		// sends 2, sd sends 1, hd sends 0.
		view.findViewById(R.id.md).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				qualityPopWindow.dismiss();
				DeviceSDK.stopPlayStream(userId);
				DeviceSDK.startPlayStream(userId, 0, 2);
			}
		});
		view.findViewById(R.id.sd).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				qualityPopWindow.dismiss();
				DeviceSDK.stopPlayStream(userId);
				DeviceSDK.startPlayStream(userId, 0, 1);
			}
		});
		view.findViewById(R.id.hd).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				qualityPopWindow.dismiss();
				DeviceSDK.stopPlayStream(userId);
				DeviceSDK.startPlayStream(userId, 0, 0);
			}
		});
	}

	/**
	 * preset
	 */
	private void preset() {
		// Two pages of the same button layout, page 0 for go-to and page 1 for store; presetClick
		// tells them apart by the content view's tag.
		View view = getLayoutInflater().inflate(R.layout.ipc_preset, null);
		final TextView tvGet = (TextView) view.findViewById(R.id.tv_get);
		final TextView tvSet = (TextView) view.findViewById(R.id.tv_set);
		ViewPager pager = (ViewPager) view.findViewById(R.id.pager);

		tvGet.setSelected(true);
		View getView = getLayoutInflater().inflate(R.layout.ipc_preset_btns,
				null);
		View setView = getLayoutInflater().inflate(R.layout.ipc_preset_btns,
				null);
		List<View> views = new ArrayList<View>();
		views.add(getView);
		views.add(setView);
		pager.setAdapter(new ViewPagerAdapter(views));
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tvGet.setSelected(position == 0);
				tvSet.setSelected(position == 1);
				// The tag mirrors the visible page, so presetClick knows which page the pressed
				// button is on.
				presetPopupWindow.getContentView().setTag(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		presetPopupWindow = new PopupWindow(view, 600, 440);
		// Starts at 0 to match the first page, which is shown and marked selected before any
		// swipe.
		presetPopupWindow.getContentView().setTag(0);
		presetPopupWindow.setTouchable(true);
		presetPopupWindow.setOutsideTouchable(true);
		presetPopupWindow
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		presetPopupWindow.showAtLocation(glSurfaceView, Gravity.CENTER, 0, 0);
	}

	/**
	 * preset button click method
	 * 
	 * @param v
	 *            preset figure button
	 */
	public void presetClick(View v) {
		// Needs preset() to have run, since it reads the popup's tag. Button n sends 30 + 2(n-1)
		// on the store page and one more on the go-to page; b3 on the go-to page sends 35.
		boolean isGet = ((Integer) presetPopupWindow.getContentView().getTag()) == 0;
		int command = 0;
		switch (v.getId()) {
		case R.id.b1:
			command = isGet ? 31 : 30;
			break;
		case R.id.b2:
			command = isGet ? 33 : 32;
			break;
		case R.id.b3:
			command = isGet ? 35 : 34;
			break;
		case R.id.b4:
			command = isGet ? 37 : 36;
			break;
		case R.id.b5:
			command = isGet ? 39 : 38;
			break;
		case R.id.b6:
			command = isGet ? 41 : 40;
			break;
		case R.id.b7:
			command = isGet ? 43 : 42;
			break;
		case R.id.b8:
			command = isGet ? 45 : 44;
			break;
		case R.id.b9:
			command = isGet ? 47 : 46;
			break;
		case R.id.b10:
			command = isGet ? 49 : 48;
			break;
		case R.id.b11:
			command = isGet ? 51 : 50;
			break;
		case R.id.b12:
			command = isGet ? 53 : 52;
			break;
		case R.id.b13:
			command = isGet ? 55 : 54;
			break;
		case R.id.b14:
			command = isGet ? 57 : 56;
			break;
		case R.id.b15:
			command = isGet ? 59 : 58;
			break;
		case R.id.b16:
			command = isGet ? 61 : 60;
			break;
		}

		// An id not in the list leaves command at 0, and 0 is still sent.
		DeviceSDK.ptzControl(userId, command);
		dismissPopWindow();
	}

	/**
	 * start or stop audio
	 * 
	 * @param toOpen
	 *            open audio
	 */
	private void openAudio(boolean toOpen) {
		// Opening clears stale chunks and starts the player before asking the device for audio, so
		// the first chunks have a running player; closing stops only the device side.
		if (toOpen) {
			audioBuffer.ClearAll();
			audioPlayer.AudioPlayStart();
			DeviceSDK.startPlayAudio(userId, 1);
		} else {
			DeviceSDK.stopPlayAudio(userId);
		}
	}

	/**
	 * Created on the main thread, so its messages run there and can hide the progress view
	 * whatever thread initComplete runs on.
	 */
	private Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			progressLayout.setVisibility(View.GONE);
		};
	};

	// ////////////////////////
	// CallBack
	// ////////////////////////
	@Override
	public void initComplete(int data, int width, int height) {
		// Called once the renderer is ready; hides the loading indicator through the handler.
		progressHandler.sendEmptyMessage(0);
	}

	@Override
	public void takePicture(byte[] rawData, int width, int height) {
		// RGB_565 uses two bytes per pixel, so a 640x480 frame needs 614400 bytes, filled by
		// converting the YUV frame.
		byte[] data = new byte[width * height * 2];
		DeviceSDK.YUV420ToRGB565(rawData, data, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Config.RGB_565);
		bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data));
		IpcHelper.savePicture(this, alias, did, bitmap, 1);
	}

	@Override
	public void AudioRecordData(byte[] data, int size) {
		// Each recorded chunk goes straight to the device while talk mode is on.
		DeviceSDK.SendTalkData(userId, data, size);
	}

	@Override
	public void cameraGetParamsResult(long userID, String result) {
		// Replies for other devices are ignored.
		if (userId != userID) {
			return;
		}
		try {
			JSONObject obj = new JSONObject(result);
			// The value is read and discarded, but a missing flip key still throws and sends all
			// three fields to the defaults.
			obj.getInt("flip"); // 镜头翻转
			mBright = obj.getInt("vbright"); // 图像亮度
			mContrast = obj.getInt("vcontrast"); // 对比度
			mLedOn = obj.getInt("ircut") == 1; // 红外灯开启状态
			// Posted to the UI thread so the button is changed on the main thread whatever thread
			// delivers this callback.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ibLed.setSelected(mLedOn);
				}
			});
		} catch (JSONException e) {
			// Any missing or malformed key falls back to mid-scale 128 for both, even if vbright
			// was already read.
			mBright = mContrast = 128;
			mLedOn = false;
		}
	}

	@Override
	public void callBackAudioData(long nUserID, byte[] pcm, int size) {
		// Chunks are queued only for this device and only while the player runs, so nothing piles
		// up while sound is off or during talk.
		if (nUserID == userId) {
			CustomBufferHead head = new CustomBufferHead();
			CustomBufferData data = new CustomBufferData();
			head.length = size;
			head.startcode = 0xff00ff;
			data.head = head;
			data.data = pcm;
			if (audioPlayer.isAudioPlaying()) 
				audioBuffer.addData(data);
		}
	}

	@Override
	public void callBackVideoData(long nUserID, byte[] yuv, int type, int size) {
		// Writes a log line and does nothing with the frame.
		Log.i("a", "a");

	}

	@Override
	public void smartAlarmCodeGetParamsResult(long userID, String param) {

	}

	@Override
	public void smartAlarmNotify(long userID, String messageType) {

	}

	/**
	 * back button click method
	 * 
	 * @param v
	 *            back button
	 */
	public void leftClick(View v) {
		finish();
	}

	/**
	 * Position of the last ACTION_DOWN on the surface; ACTION_UP measures the drag from here.
	 */
	float downX = 0, downY = 0;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false at the end lets the surface view also handle each event.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dismissPopWindow();

			downX = event.getX();
			downY = event.getY();
			downTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_UP:
			// A press shorter than 100 ms counts as a tap and toggles both bars together, however
			// far the finger moved; longer presses are treated as drags.
			if (System.currentTimeMillis() - downTime < 100) {
				if (bottomView.getVisibility() == View.GONE) {
					bottomView.setVisibility(View.VISIBLE);
					bottomView.startAnimation(animBottomShow);

					topView.setVisibility(View.VISIBLE);
					topView.startAnimation(animTopShow);
				} else {
					bottomView.setVisibility(View.GONE);
					bottomView.startAnimation(animBottomHide);

					topView.setVisibility(View.GONE);
					topView.startAnimation(animTopHide);
				}
			} else {
				float xLen = event.getX() - downX;
				float yLen = event.getY() - downY;
				// A drag acts only along its larger axis and only past 120 px. It sends one code,
				// then the code that follows it one second later, posted so this thread goes on.
				if (Math.abs(xLen) > Math.abs(yLen)) { // 横向
					if (Math.abs(xLen) > 120) {
						if (xLen > 0) { // 向右移动
							DeviceSDK.ptzControl(userId, IpcParams.PTZ_LEFT);
							v.postDelayed(new Runnable() {
								@Override
								public void run() {
									DeviceSDK.ptzControl(userId, IpcParams.PTZ_LEFT_STOP);
								}
							}, 1000);
						} else {
							DeviceSDK.ptzControl(userId, IpcParams.PTZ_RIGHT);
							v.postDelayed(new Runnable() {
								@Override
								public void run() {
									DeviceSDK.ptzControl(userId, IpcParams.PTZ_RIGHT_STOP);
								}
							}, 1000);
						}
					}
				} else { //纵向
					if (Math.abs(yLen) > 120) {
						if (yLen > 0) { // 向上移动
							DeviceSDK.ptzControl(userId, IpcParams.PTZ_UP);
							v.postDelayed(new Runnable() {
								@Override
								public void run() {
									DeviceSDK.ptzControl(userId, IpcParams.PTZ_UP_STOP);
								}
							}, 1000);
						} else {
							DeviceSDK.ptzControl(userId, IpcParams.PTZ_DOWN);
							v.postDelayed(new Runnable() {
								@Override
								public void run() {
									DeviceSDK.ptzControl(userId, IpcParams.PTZ_DOWN_STOP);
								}
							}, 1000);
						}
					}
				}
			}
			break;

		}
		return false;
	}

	/**
	 * Time of the last ACTION_DOWN in milliseconds, used for the 100 ms tap test.
	 */
	long downTime;

	/**
	 * Runs off the main thread: binds the renderer before starting the stream so frames have a
	 * target, sends two camera settings, then requests the parameters that cameraGetParamsResult
	 * receives.
	 */
	private class LoadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			DeviceSDK.setRender(userId, myRender);
			DeviceSDK.startPlayStream(userId, 10, 1);

			try {
				JSONObject firstObj = new JSONObject();
				firstObj.put("param", 13);
				firstObj.put("value", 1024);
				DeviceSDK.setDeviceParam(userId, IpcParams.SET_PARAM_CAMERA, firstObj.toString());

				JSONObject secondObj = new JSONObject();
				secondObj.put("param", 6);
				secondObj.put("value", 15);
				DeviceSDK.setDeviceParam(userId, IpcParams.SET_PARAM_CAMERA, secondObj.toString());

				NativeCaller.GetParam(userId, IpcParams.GET_PARAM_CAMERA);
			} catch (JSONException e) {
				// A JSON error skips the remaining settings and the parameter request, so the
				// popups keep their zero defaults.
				e.printStackTrace();
			}

			return null;
		}
	}

}
