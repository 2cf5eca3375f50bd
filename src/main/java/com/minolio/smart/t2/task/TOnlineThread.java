/*
 * Checks whether a device is reachable and reports the result to a Handler. It first broadcasts a
 * JSON query over UDP on the local network, then posts the same JSON over HTTP to the device's
 * stored address. The Handler receives a message whose what is LOC, NET or DIS, with the device as
 * obj. execute() records the device id in a shared map so that repeat requests for a device still
 * being checked are dropped, then queues the check on a single-thread executor, so checks run one
 * after another. run() removes the id again in its finally block, and close() shuts the pool down
 * and clears the map.
 */
package com.minolio.smart.t2.task;

import android.os.Handler;
import android.text.TextUtils;

import com.minolio.smart.t2.bean.Device;
import com.minolio.smart.t2.bean.GetHttpReqBean;
import com.minolio.smart.t2.core.IscUtils;
import com.minolio.smart.t2.core.WifiCore;
import com.minolio.smart.t2.dao.DeviceDao;
import com.minolio.smart.t2.util.AppUtil;
import com.minolio.smart.t2.util.HttpUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

//获取设备在线状态线程
public class TOnlineThread extends Thread{

    private ExecutorService pool = Executors.newSingleThreadExecutor();
    private static final String TAG = "TOnlineThread";

    private static Socket tcpSocket;
    private static DatagramSocket udpSocket; 					//局域网查找设备Socket

    /**
     * Static and synchronized, so it is shared by every instance; it holds the id of each device
     * whose check is queued or running.
     */
    private static Map<String,Device> maps = Collections.synchronizedMap(new HashMap<String,Device>());
	private Handler handler;
	private Device device;
	
	public void execute(Handler handler , Device d){
		if(handler == null || d == null){
			return;
		}
		// A second execute() for the same id before its run() finishes returns here without
		// queuing anything.
		if(!maps.containsKey(d.getDid())){
			maps.put(d.getDid(), d);
		}else{
			return;
		}
		// Each queued check runs for its own device: the fields are set when it starts.
		pool.execute(new Runnable() {
			@Override
			public void run() {
				TOnlineThread.this.handler = handler;
				device = d;
				TOnlineThread.this.run();
			}
		});
	}
	
	public void close(){
		try {
			interrupt();
		} finally{
			
			if(pool != null)
				pool.shutdown();
			pool = null;
			maps.clear();
		}
	}
	
	/**
	 * Counts UDP attempts: run() resets it to 1, and udpDispatcher increments it before deciding
	 * to retry.
	 */
	private static int mCountPos = 1;

	@Override
	public void run() {
		
		mCountPos = 1;
			
		try {
			// A one-second pause before each check; an interrupt here is only printed and the
			// check still goes ahead.
			sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		try {	
			
			
			JSONObject json = new JSONObject();
			 
			json.put("command", "comm1");
			json.put("deviceid", device.getDid());
			// A device type of 1 is sent as "t2" and any other type as "t0".
			json.put("modelid", device.getType() == 1 ? "t2" : "t0");
			json.put("userid",  "");
			json.put("phoneid", WifiCore.getMobileMac());
			json.put("password", device.getPass());
		
			String text = udpDispatcher(json.toString());
			
			if(text != null){
				
				JSONObject resp = new JSONObject(text);  
				
				// getString throws JSONException if the reply has no "result", which lands in the
				// catch below and reports DIS.
				if(resp.getString("result").equals("0")){ //在线
					
					// The state defaults to NON when sa_ctrl is missing or not an integer.
					int state = NON;
					
					try{
						state = Integer.parseInt(resp.getString("sa_ctrl"));
					}catch (Exception e) {
						e.printStackTrace();
					}
					
					device.setState(state);
					handler.obtainMessage(LOC, device).sendToTarget();
					
					return;
				}else if("-1".equals(resp.getString("result"))){
					
					// A "-1" reply is also sent as a LOC message, but its state defaults to DIS
					// instead of NON.
					int state = DIS;
					
					try{
						state = Integer.parseInt(resp.getString("sa_ctrl"));
					}catch (Exception e) {
						e.printStackTrace();
					}
					
					device.setState(state);
					handler.obtainMessage(LOC, device).sendToTarget();
					
					return;
				}
			}
			
			// Reached when UDP gave no reply, or a result other than "0" or "-1"; the same JSON is
			// tried over HTTP.
			text = httpDispatcher(json.toString());
		
			if(text != null){
				JSONObject resp = new JSONObject(text);  
		
				if(resp.getString("result").equals("0")){ //在线
					
					int state = NON;
					
					try{
						state = Integer.parseInt(resp.getString("sa_ctrl"));
					}catch (Exception e) {
						e.printStackTrace();
					}
					
					device.setState(state);
					handler.obtainMessage(NET, device).sendToTarget();
					return;
				} 
			} 

			// Neither path confirmed the device, so the state becomes NON and the message is DIS.
			device.setState(NON);
			handler.obtainMessage(DIS, device).sendToTarget();
		
		} catch (JSONException e) {
			device.setState(NON);
			handler.obtainMessage(DIS, device).sendToTarget();
		} finally{
			// Removing the id lets a later execute() queue this device again, whichever path run()
			// left by.
			if(maps.containsKey(device.getDid())){
				maps.remove(device.getDid());
			}
		}
	}
	
	/**
	 * 局域网UDP查找设备 
	 * @param text
	 */
	public String udpDispatcher(String text){
		
		String s = null;
		
		try {

			// The socket is static, so it is created once and reused by every later call.
			if(udpSocket == null)
				udpSocket = new DatagramSocket();

			udpSocket.setSoTimeout(1200);

			byte[] sendData = text.getBytes();
			DatagramPacket sendDp = new DatagramPacket(sendData,
					sendData.length, InetAddress.getByName("255.255.255.255"),
					10002);

			try {
				udpSocket.send(sendDp);
				
				byte[] recData = new byte[2048];
				DatagramPacket recDp = new DatagramPacket(recData,recData.length);
				udpSocket.receive(recDp);						
				// getData() returns the whole 2048-byte buffer, not only the received length; trim
				// drops leading and trailing characters at or below a space.
				s = IscUtils.byte2Gbk(recDp.getData()).trim();
				
			} catch (IOException e) {
				s = null;
			}

		} catch (Exception e) {
			s = null;
		}
		
		if(s == null){
			
			if( ++ mCountPos < 3){
				s = udpDispatcher(text);
			}else {
				s = null;
			}
			
		}
		
		return s;
	}
	
	/**
	 * 公网HTTP调用接口 
	 */
	public String httpDispatcher(String reqStr){ 
		
		String respStr 		= null,
			   deviceMac 	= null,
			   clientid 	= null;
		
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(reqStr);
			deviceMac = jsonObject.getString("deviceid");
			clientid   = jsonObject.getString("phoneid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Device d = DeviceDao.getDeviceByDid(deviceMac);
		
		if(d == null || "".equals(d)){
			return respStr;
		}
		
		String devAddr = d.getIp();
		int devPort   = d.getPort();
		
		if(TextUtils.isEmpty(devAddr) || devPort < 1)
			return respStr;
		
		String url = "http://"+devAddr+":"+devPort+"/dqry";
	
		GetHttpReqBean h = new GetHttpReqBean();
		h.setClientid(clientid);
		h.setData("CONTROL");
	
		h.setMac(deviceMac);
		h.setOp("");
		h.setPwd(d.getPass());
		h.setDataJson(jsonObject.toString());
		
		HttpUtil u = new HttpUtil();
		
		// reqStr now holds the encoded parameters of the bean, whose dataJson carries the original
		// JSON.
		reqStr = AppUtil.getReqParamStr(h);
		
		respStr = u.postConnectUrl(url,reqStr,null);
		
		return respStr;
	}
	
	/**
	 * These codes serve both as device states and as the Handler's message what values.
	 */
	public static final int NON = 0;	//状态未知
	public static final int LOC = 1;	//内网在线
	public static final int NET = 2;	//公网在线
	public static final int ERR = 3;	//接口错误
	public static final int DIS = 4;	//离线
	
}
