package com.minolio.smart.t2.activity.ipc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.minolio.smart.t2.BaseActivity;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.activity.ipc.listener.UserListener;
import com.minolio.smart.t2.bean.UserModel;
import com.minolio.smart.t2.core.IpcParams;
import com.minolio.smart.t2.service.BridgeService;
import com.minolio.smart.t2.util.UIHelper;

import hsl.p2pipcam.nativecaller.NativeCaller;

import org.json.JSONException;
import org.json.JSONObject;

public class IpcUserActivity extends BaseActivity implements UserListener {

	/**
	 * Shared by the load, the save and the result callback; initView creates it, so initView must
	 * run before any of them use it.
	 */
	private ProgressDialog progressDialog;

	/** 摄像机UserID */
	private long userId;

	/** 用户信息 */
	private UserModel userModel = null;

	private EditText etAdmin, etAdminPwd, etOperator, etOperatorPwd;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Falls back to 0 when the intent has no "_userId"; every NativeCaller call on this screen
	    // passes this value.
	    userId = getIntent().getLongExtra("_userId", 0);
		setContentView(R.layout.ipc_user);
		initToolbar();
	    // Must run before the dialog calls below, because progressDialog is still null until
	    // initView creates it.
	    initView();

		// 设置用户监听
		BridgeService.setUserListener(this);

		// The listener is registered before the request is sent, so the reply can reach
		// UserGetParamsResult.
		progressDialog.setMessage(getString(R.string.load_ing));
		progressDialog.show();
		// 8195: read user accounts
		NativeCaller.GetParam(userId, IpcParams.GET_PARAM_USERINFO);
    }

	private void initView() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		
		etAdmin = (EditText) findViewById(R.id.et_user1);
		etAdminPwd = (EditText) findViewById(R.id.et_pwd1);
		etOperator = (EditText) findViewById(R.id.et_user2);
		etOperatorPwd = (EditText) findViewById(R.id.et_pwd2);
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
			case android.R.id.home :
				finish();
				break;
			case R.id.menu_ok :
				toDo();
				break;
		}

	    return super.onOptionsItemSelected(item);
    }

	public void toDo() {
		try {
			JSONObject obj = new JSONObject();
			// The keys match what UserGetParamsResult reads: user3/pwd3 hold the administrator and
			// user2/pwd2 the operator, while user1 and pwd1 are always sent empty.
			obj.put("pwd1", "");
			obj.put("pwd2", etOperatorPwd.getText().toString());
			obj.put("pwd3", etAdminPwd.getText().toString());
			obj.put("user1", "");
			obj.put("user2", etOperator.getText().toString());
			obj.put("user3", etAdmin.getText().toString());
			
			progressDialog.setMessage(getString(R.string.set_ddns_ing));
        	progressDialog.show();
        	// 8194: write user accounts
        	NativeCaller.SetParam(userId, IpcParams.SET_PARAM_USERINFO, obj.toString());
		} catch (JSONException e) {}

	}
	
	/**
	 * Switches to the UI thread because it touches dialogs. A result of 1 means success; any other
	 * value only shows the setting_err toast. The success dialog cannot be cancelled, so the user
	 * has to press confirm, which finishes IpcSetListActivity through its static instance and then
	 * this activity.
	 */
	public void setUserParamsResult(long userId, final int result) {
		runOnUiThread(new Runnable() {
			public void run() {
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				if(result == 1) {
					new AlertDialog.Builder(IpcUserActivity.this)
					.setTitle(R.string.dialog_hint)
					.setMessage(R.string.set_user_success)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							IpcSetListActivity.getInstance().finish();
							IpcUserActivity.this.finish();
						}
					})
					.setCancelable(false).show();
				} else {
					UIHelper.toastShort(IpcUserActivity.this, R.string.setting_err);
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			// Message 0 is the only one sent. When parsing failed, userModel is null, so the
			// fields keep their text and only the loading dialog is closed.
			if(msg.what == 0 && userModel != null) {
				etAdmin.setText(userModel.getAdmin());
				etOperator.setText(userModel.getOperater());
				etAdminPwd.setText(userModel.getAdminPwd());
				etOperatorPwd.setText(userModel.getOperaterPwd());
			}
		};
	};
	
	/******************************** Implements UserListener ***************************/
	
	@Override
    public void UserGetParamsResult(long userId, String json) {
        try {
            // Any missing key throws JSONException, and the catch then drops the whole model
            // instead of keeping a half-filled one.
            JSONObject obj = new JSONObject(json);
            userModel = new UserModel();
            userModel.setAdmin(obj.getString("user3"));
            userModel.setAdminPwd(obj.getString("pwd3"));
            userModel.setOperater(obj.getString("user2"));
            userModel.setOperaterPwd(obj.getString("pwd2"));
        } catch (JSONException e) {
        	userModel = null;
        }
	    // Sent on failure as well, so the loading dialog shown in onCreate is dismissed in both
	    // cases.
	    handler.sendEmptyMessage(0);
    }


}
