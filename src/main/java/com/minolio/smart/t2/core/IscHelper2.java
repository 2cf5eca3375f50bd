/*
 * Variant of the same command sender. UDP resends for about six seconds per round and passes every
 * reply to the Handler as it arrives, and HTTP takes the device's IP, port and password from
 * DeviceDao instead of a server lookup. Requests and replies use UTF-8, and names are still sent
 * as hex-encoded UTF-16. Its static mModel, failCount and UDP socket are separate from IscHelper's
 * but follow the same rules. In ALL mode, HTTP is tried only after UDP returns null.
 */
package com.minolio.smart.t2.core;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.minolio.smart.t2.bean.Device;
import com.minolio.smart.t2.bean.GetHttpReqBean;
import com.minolio.smart.t2.dao.DeviceDao;
import com.minolio.smart.t2.util.AppUtil;
import com.minolio.smart.t2.util.HttpUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

public class IscHelper2 implements Runnable {

	public static final String PUSH_IP = "203.0.113.10";
	public static final int PUSH_PORT = 8015;
	public static final String CH_SERVER_IP = "203.0.113.10";
	public static final int CH_SERVER_PORT = 8080;
	public static final String EN_SERVER_IP = "203.0.113.20";
	public static final int EN_SERVER_PORT = 8080;
	public static final String NAME_ENCODING = "UnicodeBigUnmarked";// 名称编码

	// 连接方式
	public enum Model {
		UDP,
		HTTP,
		ALL
	}

	public static Model mModel = null;

	private static final int DEFAULT_SIZE = 2048;
	/**
	 * Per-receive timeout in milliseconds; single commands wait 10000 ms instead.
	 */
	private static final int DEFAULT_UDP_INTERVAL = 5000;
	private static final int DEFAULT_UDP_CONNECT_COUNT = 3;

	private static DatagramSocket udpSocket;
	private static Socket tcpSocket;

	/** UDP广播确认次数 */
	private int mUdpCount;
	/** 当前确认次数的提 */
	private int mCountPos;
	/** 命令内容 */
	private String mData;
	/** 目标IP */
	private String mUdpIp;
	/** 用于UI更新 */
	private Handler mHandler;
	/**
	 * 失败次数，超过5次时恢复为ALL模式
	 */
	public static int failCount = 0;

	private boolean isSingle = false;
	/**
	 * volatile so the send loop sees the change made by the delayed Handler callback.
	 */
	private volatile boolean isOk = true;

	/**
	 * 
	 * 
	 * @param handler
	 *            UI更新
	 * @param data
	 *            命令内容
	 */
	public IscHelper2(Handler handler, String data) {
		this.mHandler = handler;
		this.mData = data;
		this.mUdpCount = DEFAULT_UDP_CONNECT_COUNT;
		this.mUdpIp = "255.255.255.255";
		if (mModel == null) {
			mModel = Model.ALL;
		}
		if (failCount > 5) {
			mModel = Model.ALL;
			failCount = 0;
		}
		isSingle = false;
	}
	
	/**
	 * 
	 * 
	 * @param handler
	 *            UI跟新
	 * @param data
	 *            命令内容
	 * @param m
	 *            连接方式
	 */
	public IscHelper2(Handler handler, String data, Model m) {
		this.mHandler = handler;
		this.mData = data;
		this.mUdpCount = DEFAULT_UDP_CONNECT_COUNT;
		this.mUdpIp = "255.255.255.255";
		this.mModel = m;
		if (failCount > 5) {
			mModel = Model.ALL;
			failCount = 0;
		}
		isSingle = false;
	}

	/**
	 * 
	 * 
	 * @param handler
	 *            UI跟新
	 * @param data
	 *            命令内容
	 * @param m
	 *            连接方式
	 * @param isSingle
	 *            是否单一操作
	 */
	public IscHelper2(Handler handler, String data, Model m, boolean isSingle) {
		this.mHandler = handler;
		this.mData = data;
		this.mUdpCount = DEFAULT_UDP_CONNECT_COUNT;
		this.mUdpIp = "255.255.255.255";
		this.mModel = m;
		this.isSingle = isSingle;
		if (failCount > 5) {
			mModel = Model.ALL;
			failCount = 0;
		}
	}

	/**
	 * 获取发送的内容，做了编码处理
	 * 
	 * @return
	 */
	private byte[] getSendBytes() {
		// UNICODE码

		String part1 = null;
		String part2 = null;
		String part3 = null;

		byte[] send;
		try {

			if (mData.indexOf("\"bellname\":\"") > -1) {// 情景模式名称变更

				String[] temp = mData.split("\"bellname\":\"");

				part1 = temp[0] + "\"bellname\":\"";

				part2 = temp[1].substring(0, temp[1].indexOf("\""));

				part3 = temp[1].substring(temp[1].indexOf("\""));

			} else if (mData.indexOf("\"zonename\":\"") > -1) {// 区域名称变更

				String[] temp = mData.split("\"zonename\":\"");

				part1 = temp[0] + "\"zonename\":\"";

				part2 = temp[1].substring(0, temp[1].indexOf("\""));

				part3 = temp[1].substring(temp[1].indexOf("\""));

			} else if (mData.indexOf("\"remotename\":\"") > -1) {// 上传遥控器资源

				String[] temp = mData.split("\"remotename\":\"");

				part1 = temp[0] + "\"remotename\":\"";

				part2 = temp[1].substring(0, temp[1].indexOf("\""));

				part3 = temp[1].substring(temp[1].indexOf("\""));
			} else if (mData.indexOf("\"lockname\":\"") > -1) {// 修改门锁名称变更

				String[] temp = mData.split("\"lockname\":\"");

				part1 = temp[0] + "\"lockname\":\"";

				part2 = temp[1].substring(0, temp[1].indexOf("\""));

				part3 = temp[1].substring(temp[1].indexOf("\""));
			}

			if (part1 != null && part2 != null && part3 != null) {

				// The text around the name is UTF-8, so other non-ASCII characters keep their
				// multi-byte form.
				byte[] p1 = part1.getBytes("UTF-8");
				byte[] p2 = part2.getBytes(NAME_ENCODING);
				byte[] p3 = part3.getBytes("UTF-8");

				String hexString = IscUtils.bytes2Hex(p2);
				if (hexString != null)
					p2 = hexString.getBytes();

				send = new byte[p1.length + p2.length + p3.length];
				for (int i = 0; i < p1.length; i++) {
					send[i] = p1[i];
				}
				for (int i = 0; i < p2.length; i++) {
					send[p1.length + i] = p2[i];
				}
				for (int i = 0; i < p3.length; i++) {
					send[p1.length + i + p2.length] = p3[i];
				}

			} else {

				// With no name field, the whole command is sent as UTF-8.
				send = mData.getBytes("UTF-8");

			}

		} catch (Exception e) {
			e.printStackTrace();
			send = null;
		}
		return send;
	}

	/**
	 * 解析数据，进行解码
	 * 
	 * @param data
	 * @return
	 */
	public String parseResult(byte[] data) {
		String result = null;
		try {
			// The whole reply is decoded as UTF-8, and then the sa_parts name pass finds the byte
			// offsets from character counts, as in IscHelper.
			result = new String(data, "UTF-8").trim();
			if (result.indexOf("sa_parts") > -1) {
				String[] temp = result.split("\"name\":\"");
				if (temp != null && temp.length > 0) {
					StringBuilder builder = new StringBuilder(temp[0]);
					for (int i = 1; i < temp.length; i++) {
						String part = temp[i];
						int len = temp[i].indexOf("\"");
						if (len % 2 != 0)
							len++;
						String nameKey = "\"name\":\"";
						int offset = nameKey.length() * i;
						for (int j = 0; j < i; j++) {
							offset += temp[j].length();
						}

						if (len >= 0) {
							byte[] unicode = new byte[len];
							for (int j = 0; j < unicode.length; j++) {
								unicode[j] = data[offset + j];
							}

							builder.append("\"name\":\"");
							builder.append(new String(unicode,
									NAME_ENCODING));
							builder.append(part.substring(len, part.length()));
						} else {
							builder.append(part);
						}

					}

					result = builder.toString();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	public String udpDispatcher() {
		String result = null;
		try {
			// 初始化UDP请求
			if (udpSocket == null) {
				udpSocket = new DatagramSocket();
			}
			udpSocket.setSoTimeout(isSingle ? 10000 : DEFAULT_UDP_INTERVAL);
			// 压入数据
			 byte[] send = getSendBytes();
			 
			 // new String(send) throws on a null send, and the outer catch counts that round as
			 // failed.
			 Log.e("=======发送的数据=====>", new String(send));
				DatagramPacket dp = new DatagramPacket(send, send.length,
						InetAddress.getByName(mUdpIp), 10002);
				
				// 6秒后停止循环收发
				isOk = true;
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						isOk=false;
					}
				}, 6000L);
				// The flag is checked only between passes. With 5000 ms timeouts and a 6000 ms
				// stop, a silent device gets two sends and about ten seconds per round; a single
				// command gets one ten-second send.
				while (isOk) {
					try {
						udpSocket.send(dp);
						byte[] recvBuf = new byte[DEFAULT_SIZE];
						DatagramPacket recvPacket = new DatagramPacket(recvBuf,
								recvBuf.length);
						if (udpSocket!=null) {
							udpSocket.receive(recvPacket);
							// result keeps the last reply parsed, and that alone decides success
							// after the loop.
							result = parseResult(recvPacket.getData());
							Log.e("******接收的数据*******>", new String(result));
							// Every reply is posted at once, so one command can produce several
							// messages.
							mHandler.obtainMessage(1, result).sendToTarget();
						}
					} catch (IOException e) {
						// A timeout keeps the last reply received.
					}
				}
		} catch (Exception e) {
			result = null;
		}
		// Any reply in the round counts as success. A silent non-single command uses three rounds,
		// about 30 s, before failCount rises.
		if (result != null) {
			mModel = Model.UDP;
		} else if (isSingle || ++mCountPos >= mUdpCount) {
			failCount++;
			return null;
		} else {
			result = udpDispatcher();
		}

		return result;
	}

	public String httpDispatcher() {
		// 解析json
		String _result = null;
		JSONObject jsonObject = null;
		String mac = null;
		String clientid = null;
		try {
			jsonObject = new JSONObject(mData);
			mac = jsonObject.getString("deviceid");
			clientid = jsonObject.getString("phoneid");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The stored device record supplies the address and password; the command JSON gives only
		// deviceid and phoneid.
		Device d = DeviceDao.getDeviceByDid(mac);
		if (d != null && !"".equals(d)) {
			String ip = d.getIp();
			int port = d.getPort();

			if (!TextUtils.isEmpty(ip) && port >= 1) {

				String url = "http://" + ip + ":" + port + "/dqry";

				GetHttpReqBean requestData = new GetHttpReqBean();
				requestData.setClientid(clientid);
				requestData.setData("CONTROL");
				requestData.setMac(mac);
				requestData.setOp("");
				requestData.setPwd(d.getPass());
				requestData.setDataJson(jsonObject.toString());
				String json = AppUtil.getReqParamStr(requestData);

				_result = new HttpUtil().postConnectUrl(url, json, null);
			}

		} else {
			_result = null;
		}

		return _result;
	}

	/**
	 * 关闭UDP
	 */
	public void closeUdp() {
		// Clearing the static field lets the next udpDispatcher() call open a new socket.
		if (udpSocket != null) {
			udpSocket.disconnect();
			udpSocket.close();
			udpSocket = null;
		}
	}

	/**
	 * 关闭TCP
	 */
	public void closeTcp() {
		if (tcpSocket != null) {
			try {
				tcpSocket.close();
				tcpSocket = null;
			} catch (IOException e) {
			}
		}
	}

	@Override
	public void run() {
		String _result = null;
		switch (mModel) {
		case UDP:
			// 结果已在udpDispatcher()中发送
			udpDispatcher();
			break;
		case HTTP:
			_result = httpDispatcher();
			// A null result is still sent, so the Handler also learns of a failure.
			mHandler.obtainMessage(1, _result).sendToTarget();
			break;
		case ALL:
			// UDP replies were already sent in udpDispatcher().
			_result = udpDispatcher();
			// HTTP runs only when every UDP round got nothing, and its result is sent as one
			// message even when it is null.
			if (_result == null) {
				_result = httpDispatcher();
				mHandler.obtainMessage(1, _result).sendToTarget();
			}
			break;

		default:
			break;
		}
	}
	
}
