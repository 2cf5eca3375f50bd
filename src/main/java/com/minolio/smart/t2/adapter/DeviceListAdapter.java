/*
 * Feeds a list view of devices, each row showing an alias, a device id and a live state. Binding a
 * row starts a background lookup on the app server for the device's address and port, which is
 * saved through DeviceDao. Types 1 and 3 are then handed to the shared online checker and queried
 * over HTTP at the address DeviceDao holds. Type 2 gets a native instance created, or the state
 * already kept on the Device is shown. The list passed in is kept by reference, so refreshData and
 * clear also change the caller's list.
 */
package com.minolio.smart.t2.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.T2App;
import com.minolio.smart.t2.activity.DeviceListFragment;
import com.minolio.smart.t2.activity.ipc.IpcSetListActivity;
import com.minolio.smart.t2.bean.Device;
import com.minolio.smart.t2.core.IpcParams;
import com.minolio.smart.t2.dao.DeviceDao;
import com.minolio.smart.t2.task.TOnlineThread;
import com.minolio.smart.t2.util.HttpUtil;
import com.minolio.smart.t2.util.UIHelper;

import hsl.p2pipcam.nativecaller.NativeCaller;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListAdapter extends BaseAdapter {
	private static final String	TAG	= "DeviceListAdapter";
	
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Never null after construction; getCount and getView rely on that.
	 */
	private List<Device> deviceList;
	/**
	 * Passed to onlineThread.execute for every type 1 or 3 row that is bound.
	 */
	private Handler iscOnlineHandler;
	// One checker for the list: its single thread checks the hosts one after another.
	private TOnlineThread onlineThread = new TOnlineThread();

	private SharedPreferences preferences;
	
	/**
	 * A null list becomes an empty one, so the adapter starts with zero rows instead of failing in
	 * getCount.
	 */
	public DeviceListAdapter(Context context, List<Device> deviceList, Handler iscOnlineHandler) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		if (deviceList == null) {
			this.deviceList = new ArrayList<>();
		} else {
			this.deviceList = deviceList;
		}
		this.iscOnlineHandler = iscOnlineHandler;
	}

	public void refresh() {
	}
	
	/**
	 * Copies into the held list instead of swapping it. Passing the very list already held leaves
	 * the adapter empty, because clear runs before addAll.
	 */
	public void refreshData(List<Device> deviceList) {
		if (deviceList == null) {
			deviceList = new ArrayList<Device>();
		}
		if (this.deviceList == null) {
			this.deviceList = new ArrayList<Device>();
		} else {
			this.deviceList.clear();
		}
		this.deviceList.addAll(deviceList);
		notifyDataSetChanged();
	}

	/**
	 * Copies only the state, and only into the first entry with the same id; no match changes
	 * nothing. There is no notifyDataSetChanged, so the new state shows on the next redraw.
	 */
	public void refreshIsc(Device newDev) {
		for (int i = 0; i < deviceList.size(); i++) {
			if (deviceList.get(i).getDid().equals(newDev.getDid())) {
				deviceList.get(i).setState(newDev.getState());
				break;
			}
		}
	}
	
	public void clear() {
		if (deviceList != null )
			deviceList.clear();
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return deviceList.size();
	}

	@Override
	public Device getItem(int position) {
		return deviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes order or size.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Runs on every bind, scrolling included, and starts a new thread each time. The state
		// query below reads DeviceDao at once, so it uses the address saved by an earlier bind,
		// not this one.
		getIP(deviceList.get(position));
		final ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.app_item_devicelist, parent, false);
			vh.ivLevel = (ImageView) convertView.findViewById(R.id.iv_level);
			vh.tvAlias = (TextView) convertView.findViewById(R.id.tv_alias);
			vh.tvDid = (TextView) convertView.findViewById(R.id.tv_did);
			vh.tvState = (TextView) convertView.findViewById(R.id.tv_state);
			vh.ivSet = (ImageView) convertView.findViewById(R.id.iv_set);
			vh.pbState = (ProgressBar) convertView.findViewById(R.id.pb_state);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		

		// Final copies are needed because the HTTP callbacks below run later and capture them.
		final Device item = getItem(position);
		final View finalConvertView = convertView;
		// Types 1 and 3 share one path, type 2 has its own, and any other type gets only the alias
		// and id set at the end.
		if (item.getType() == 1 || item.getType() == 3) {
			onlineThread.execute(iscOnlineHandler, item);
			// 门禁状态查询
			String STATE_URL = "http://"+ DeviceDao.getDeviceByDid(item.getDid()).getIp()+":"+ DeviceDao.getDeviceByDid(item.getDid()).getPort()+"/dqry?data=CONTROL&op=1&mac=" + item.getDid()+"&pwd="+item.getPass();
			// Every URL holds "&pwd=", so the cut always succeeds and the password never reaches
			// the log.
			Log.e(TAG, "STATE_URL = "+STATE_URL.substring(0, STATE_URL.indexOf("&pwd=")));
			if (!TextUtils.isEmpty(STATE_URL)) {
				// After the 5000 ms timeout the request ends in onFailure, which marks the row
				// offline.
				HttpUtils httpUtils = new HttpUtils(5000);
				httpUtils.send(HttpRequest.HttpMethod.GET, STATE_URL, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, "--onSuccess--");
						// The row may show another device by now (recycled on scroll or after a delete).
						if (!item.getDid().equals(vh.tvDid.getText().toString())) return;
						// An empty reply leaves the row as it was.
						if (!TextUtils.isEmpty(responseInfo.result)) {
							TextView tvState = (TextView) finalConvertView.findViewById(R.id.tv_state);                                                   //状态布防/撤防/在线
							ProgressBar pbState = (ProgressBar) finalConvertView.findViewById(R.id.pb_state);
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								// The reply is comma separated and only the first field is read.
								// "1,..." shows armed, "7" shows online, and "err" fails to parse,
								// stays -1 and shows offline.
								String[] split = result.split(",");
								pbState.setVisibility(View.GONE);
								tvState.setVisibility(View.VISIBLE);
								// A reply that is no state (an error text) counts as offline.
								int firstInt = -1;
								try {
									firstInt = Integer.parseInt(split[0]);
								} catch (NumberFormatException e) {
								}
								if (firstInt == -1)  tvState.setText(R.string.disonline);
								else if (firstInt == 0)  tvState.setText(R.string.disarming);
								else if (firstInt == 1)  tvState.setText(R.string.arming);
								else if (firstInt == 2)  tvState.setText(R.string.bypass);
								else  tvState.setText(R.string.online);
							} else {
								UIHelper.toastShort(context,R.string.server_err );
							}
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(TAG, "--onFailure--");
						if (!item.getDid().equals(vh.tvDid.getText().toString())) return;
						TextView tvState = (TextView) finalConvertView.findViewById(R.id.tv_state);                                                   //状态布防/撤防/在线
						ProgressBar pbState = (ProgressBar) finalConvertView.findViewById(R.id.pb_state);
						pbState.setVisibility(View.GONE);
						tvState.setText(R.string.disonline);
					}
				});
			}



			// INVISIBLE, not GONE, keeps the settings button's space so rows of both kinds line
			// up.
			vh.ivLevel.setImageResource(R.mipmap._isc_icon);
			vh.ivSet.setVisibility(View.INVISIBLE);
		} else if (item.getType() == 2) {
			//ipc状态 业务处理
			vh.ivLevel.setImageResource(R.mipmap._ipc_icon);
			vh.ivSet.setVisibility(View.VISIBLE);
			// A negative user id means no native instance exists yet. One is created, its id is
			// passed to DeviceListFragment.modIpcUserid, and no state is drawn on this pass.
			if (item.getUserId() < 0) {
				long userId = NativeCaller.CreateInstance(item.getUser(), item.getPass(), item.getIp(), item.getPort(), item.getDid(), item.getnType());
				DeviceListFragment.modIpcUserid(item.getDid(), userId);
			} else {
				// The default case changes nothing, so a recycled row keeps the state views of the
				// device it last showed.
				switch (item.getState()) {
					case IpcParams.EVENT_CONNECTING:
						vh.pbState.setVisibility(View.VISIBLE);
						vh.tvState.setVisibility(View.GONE);
						break;
					case IpcParams.EVENT_P2P_NOT_ON_LINE: //不在线-9
						vh.tvState.setText(R.string.dis_online);
						vh.pbState.setVisibility(View.GONE);
						vh.tvState.setVisibility(View.VISIBLE);
						break;
					case IpcParams.EVENT_CONNECT_TIMEOUT: //连接超时-10
						vh.tvState.setText(R.string.connected_timeout);
						vh.pbState.setVisibility(View.GONE);
						vh.tvState.setVisibility(View.VISIBLE);
						break;
					case IpcParams.EVENT_DISCONNECT: //未连接-11
						vh.tvState.setText(R.string.connected_off);
						vh.pbState.setVisibility(View.GONE);
						vh.tvState.setVisibility(View.VISIBLE);
						break;
					case IpcParams.EVENT_CONNECTED: //在线-100
						vh.tvState.setText(R.string.online);
						vh.pbState.setVisibility(View.GONE);
						vh.tvState.setVisibility(View.VISIBLE);
						break;
					case IpcParams.EVENT_CONNECTED_ERR: //连接错误-101
						vh.tvState.setText(R.string.connected_err);
						vh.pbState.setVisibility(View.GONE);
						vh.tvState.setVisibility(View.VISIBLE);
						break;
					default:
						break;
				}
			}
			// Set again on every bind so the click uses the item now in the row, not the one the
			// view was first made for.
			vh.ivSet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, IpcSetListActivity.class);
					intent.putExtra("_did", item.getDid());
					intent.putExtra("_userId", item.getUserId());
					intent.putExtra("_alias", item.getAlias());
					context.startActivity(intent);
				}
			});
	
		}

		// The id text written here is what the HTTP callbacks compare against, so once a view is
		// rebound to another device, late replies for the old one are dropped.
		vh.tvAlias.setText(item.getAlias());
		vh.tvDid.setText(item.getDid());

		return convertView;
	}



	private static class ViewHolder {
		ImageView ivLevel;
		ImageView ivSet;
		TextView tvAlias;
		TextView tvDid;
		TextView tvState;
		ProgressBar pbState;
	}
	
	/**
	 * 获取IP和端口
	 */
	private void getIP(final Device device) {
		
		// Asks the app server for the address of this one device, passing its id as the macs
		// parameter.
		final String GET_PORT_IP = "http://"+ T2App.getServerIp() + ":" + T2App.getServerPort() +"/api/Smart/AccessServer?macs=" +device.getDid();
		Log.e(TAG, "GET_PORT_IP:"+ GET_PORT_IP);
		new Thread() {
			@Override
			public void run() {
				super.run();
				// A blocking call, which is why it runs on its own thread.
				String result= new HttpUtil().getConnectUrl(GET_PORT_IP, null);
				Log.e(TAG, "result = " + result);
				if (!TextUtils.isEmpty(result)) {
			        try {
						JSONObject jsonObject = new JSONObject(result);
						if("0".equals(jsonObject.getString("errcode"))){
							String data = jsonObject.getString("data");
							JSONArray jsonArray = new JSONArray(data);
							// Each entry overwrites ip and port, so with several entries the last
							// one wins.
							for(int i = 0 ; i < jsonArray.length() ; i ++ ){
								 JSONObject businessObj = jsonArray.getJSONObject(i);
								 Log.e(TAG, "mac ="+businessObj.getString("MAC")+"   IP = "+businessObj.getString("Ip")+"   PORT ="+businessObj.getString("ControlPort"));
                                 device.setIp(businessObj.getString("Ip")) ;
                                 // A port that is not a number throws, and the catch below then
                                 // skips the save.
                                 device.setPort(Integer.parseInt(businessObj.getString("ControlPort"))) ;
							}
							// Only reached when errcode is "0". The Device changed here is the
							// same object the list holds, so later binds see the new address even
							// before DeviceDao is read.
							DeviceDao.addOrupdate(device);
							Log.e(TAG, "取值："+ device.getDid()+"   "+DeviceDao.getDeviceByDid(device.getDid()).getIp()+"    "+ DeviceDao.getDeviceByDid(device.getDid()).getPort() );
						}
					} catch (JSONException | NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
}
