/*
 * Sends one JSON command to a device and passes the reply to a Handler as message 1. It can use a
 * UDP broadcast, HTTP to an address looked up on a server, or both at once. The static mModel
 * holds the chosen path for all instances: a UDP reply sets it to UDP, and once the static
 * failCount passes 5 the next constructor sets it back to ALL. run() drives the work, and
 * udpDispatcher() and httpDispatcher() each return the reply text or null. getSendBytes()
 * hex-encodes a name field as UTF-16 on the way out, and parseResult() turns name bytes in replies
 * back into text.
 */
package com.minolio.smart.t2.core;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.minolio.smart.t2.T2App;
import com.minolio.smart.t2.bean.GetHttpReqBean;
import com.minolio.smart.t2.util.AppUtil;
import com.minolio.smart.t2.util.HttpUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Isc指令处理器
 * 
 */
public class IscHelper implements Runnable {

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

	/**
	 * Shared by all instances; the constructors that take a model overwrite it, the others only
	 * set ALL while it is still null.
	 */
	public static Model mModel = null;

	/**
	 * Receive buffer size; a reply longer than 2048 bytes is cut off at that length.
	 */
	private static final int DEFAULT_SIZE = 2048;
	/**
	 * Per-try receive timeout in milliseconds; with three tries a silent device costs about three
	 * seconds before UDP gives up.
	 */
	private static final int DEFAULT_UDP_INTERVAL = 1000;
	private static final int DEFAULT_UDP_CONNECT_COUNT = 3;

	/**
	 * One socket reused by every instance until closeUdp() closes it and clears the field.
	 */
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

	/**
	 * When true, UDP waits 5000 ms and makes a single try with no retries.
	 */
	private boolean isSingle = false;

	private static final String TAG = "IscHelper";
	/**
	 * Only tested for null: any non-null value makes UDP replies decode as UTF-8 instead of ASCII.
	 */
	private String codedFormat;// 编码格式

	/**
	 * Set by whichever ALL-mode path reports first, so the Handler gets one success message.
	 */
	private boolean isGetResult;

	/**
	 * 
	 * 
	 * @param handler
	 *            UI更新
	 * @param data
	 *            命令内容
	 */
	public IscHelper(Handler handler, String data) {
		this.mHandler = handler;
		this.mData = data;
		this.mUdpCount = DEFAULT_UDP_CONNECT_COUNT;
		this.mUdpIp = "255.255.255.255";
		// Keeps a model chosen earlier; ALL is only the first-use default.
		if (mModel == null) {
			mModel = Model.ALL;
		}
		// After six or more UDP give-ups the shared model returns to ALL, so HTTP is tried again,
		// and the count restarts.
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
	public IscHelper(Handler handler, String data, Model m) {
		this.mHandler = handler;
		this.mData = data;
		this.mUdpCount = DEFAULT_UDP_CONNECT_COUNT;
		this.mUdpIp = "255.255.255.255";
		// Writes the static field, so this choice also applies to later instances built with the
		// two-argument constructor.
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
	public IscHelper(Handler handler, String data, Model m, boolean isSingle) {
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
	 * Same as the two-argument form, and also stores codedFormat, whose only effect is UTF-8
	 * decoding of UDP replies.
	 */
	public IscHelper(Handler handler, String data, String codedFormat) {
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
		this.codedFormat = codedFormat;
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

			// Only the first of these four keys found is handled. For {"zonename":"AB"}, part1 is
			// {"zonename":", part2 is AB and part3 is "}.
			if (mData.indexOf("\"bellname\":\"") > -1) {// 情景模式名称变更

				String[] temp = mData.split("\"bellname\":\"");

				part1 = temp[0] + "\"bellname\":\"";

				// The value must end with a quote; if not, indexOf gives -1, substring throws and
				// the catch returns null.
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

				byte[] p1 = part1.getBytes("ASCII");
				// Big-endian UTF-16 with no byte-order mark, so AB becomes the four bytes 00 41 00
				// 42.
				byte[] p2 = part2.getBytes(NAME_ENCODING);
				byte[] p3 = part3.getBytes("ASCII");

				String hexString = IscUtils.bytes2Hex(p2);
				// If bytes2Hex returns null, the raw UTF-16 bytes are sent as they are.
				if (hexString != null)
					p2 = hexString.getBytes();

				// The three pieces are joined in order: prefix, encoded name, then suffix.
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

				// With no name field, the whole command is sent as ASCII, where any non-ASCII
				// character becomes '?'.
				send = mData.getBytes("ASCII");

			}

		} catch (Exception e) {
			e.printStackTrace();
			// A null here makes send.length in udpDispatcher throw, and its outer catch counts
			// that as a failed try.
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
			// The reply is read as ASCII first; only when it contains sa_parts are the name values
			// read again from the raw bytes as UTF-16.
			result = new String(data, "ASCII").trim();
			Log.e(TAG, result.trim());
			if (result.indexOf("sa_parts") > -1) {
				String[] temp = result.split("\"name\":\"");
				if (temp != null && temp.length > 0) {
					StringBuilder builder = new StringBuilder(temp[0]);
					for (int i = 1; i < temp.length; i++) {
						String part = temp[i];
						// len counts characters up to the name's closing quote, rounded up to even
						// so it covers whole two-byte units; 3 becomes 4, and a missing quote (-1)
						// becomes 0.
						int len = temp[i].indexOf("\"");
						if (len % 2 != 0)
							len++;
						String nameKey = "\"name\":\"";
						// The start of this name in data: all earlier pieces plus one 8-character
						// key per split. For i = 1 with a 10-character temp[0], that is 10 + 8 =
						// 18.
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
							// The rest of the piece after the name bytes is kept as decoded text.
							builder.append(part.substring(len, part.length()));
						} else {
							builder.append(part);
						}

					}

					result = builder.toString();
				}

			}
		} catch (Exception e) {
			// Any exception, such as an index past the end of data, makes the whole result null.
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * 解析数据，进行解码
	 * 
	 * @param data
	 * @param codedFormat
	 * @return
	 */
	public String parseResult(byte[] data, String codedFormat) {
		// Works like parseResult(byte[]) but first decodes the whole reply with the given charset;
		// udpDispatcher passes UTF-8.
		String result = null;
		try {
			result = new String(data, codedFormat).trim();
			Log.e(TAG, result.trim());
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

	/**
	 * Broadcasts the command to port 10002 and waits for one reply, retrying by recursion; returns
	 * the parsed reply or null.
	 */
	public String udpDispatcher() {
		String result = null;
		try {
			// 初始化UDP请求
			if (udpSocket == null) {
				udpSocket = new DatagramSocket();
			}
			udpSocket.setSoTimeout(isSingle ? 5000 : DEFAULT_UDP_INTERVAL);// 1000
			// 压入数据
			byte[] send = getSendBytes();
			DatagramPacket dp = new DatagramPacket(send, send.length,
					InetAddress.getByName(mUdpIp), 10002);
			try {
				udpSocket.send(dp);
				byte[] recvBuf = new byte[DEFAULT_SIZE];
				DatagramPacket recvPacket = new DatagramPacket(recvBuf,
						recvBuf.length);
				// Only the first datagram that arrives is read. The whole buffer is parsed, and
				// trim() in parseResult drops the unused zero bytes.
				udpSocket.receive(recvPacket);
				if (codedFormat == null) {
					result = parseResult(recvPacket.getData());
				} else {
					// The value of codedFormat is ignored; only its presence selects UTF-8.
					result = parseResult(recvPacket.getData(), "UTF-8");
				}
			} catch (IOException e) {
				result = null;
			}
		} catch (Exception e) {
			result = null;
		}
		if (result != null) {
			// A reply makes UDP the shared path, so later two-argument instances go straight to
			// UDP.
			mModel = Model.UDP;
		} else if (isSingle || ++mCountPos >= mUdpCount) {
			failCount++;
			return null;
		} else {
			result = udpDispatcher();
		}

		return result;
	}

	/**
	 * Posts the command to /dqry at the device's control address, which getIP() finds by the
	 * command's deviceid; returns the response text or null.
	 */
	public String httpDispatcher() {
		// 解析json
		String _result = null;
		JSONObject jsonObject = null;
		String mac = null;
		String clientid = null;
		String pass = null;
		try {
			// mData must be JSON with deviceid, phoneid and password; a JSONException is only
			// printed, and the values it didn't reach stay null.
			jsonObject = new JSONObject(mData);
			mac = jsonObject.getString("deviceid");
			clientid = jsonObject.getString("phoneid");
			pass = jsonObject.getString("password");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		String ipS = getIP(mac);

		if (!TextUtils.isEmpty(ipS)) {
			String[] ip_port = ipS.split(",");
			String ip = ip_port[0];
			// getIP joins ip and port with a comma. A failed lookup gives null,0, and the port
			// check below then skips the request.
			int port = Integer.parseInt(ip_port[1]);

			if (!TextUtils.isEmpty(ip) && port >= 1) {

				String url = "http://" + ip + ":" + port + "/dqry";

				GetHttpReqBean requestData = new GetHttpReqBean();
				requestData.setClientid(clientid);
				requestData.setData("CONTROL");
				requestData.setMac(mac);
				requestData.setOp("");
				requestData.setPwd(pass);
				// The full command JSON is sent inside the request together with the CONTROL
				// marker, the MAC and the password.
				requestData.setDataJson(jsonObject.toString());
				String reqParams = AppUtil.getReqParamStr(requestData);
				Log.e(TAG, "url = " + url);

				_result = new HttpUtil().postConnectUrl(url, reqParams, null);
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
		if (udpSocket != null) {
			// Clearing the static field lets the next udpDispatcher() call open a new socket.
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
		// mModel is static, so another instance may have chosen the path.
		switch (mModel) {
		case UDP:
			_result = udpDispatcher();
			mHandler.obtainMessage(1, _result).sendToTarget();
			break;
		case HTTP:
			_result = httpDispatcher();
			Log.e("aavvccee", "data:" + _result);
			mHandler.obtainMessage(1, _result).sendToTarget();
			break;
		case ALL:
			isGetResult = false;
			// In ALL mode, HTTP runs on its own thread while UDP runs on this one. Whichever
			// returns non-null first sets isGetResult and sends the only success message.
			Thread http = new Thread() {
				@Override
				public void run() {
					Log.e("======HTTP=======>", "-------START---------");
						String data=httpDispatcher();
						Log.e("=======HTTP======>", "---------END-------" + data);
						if (data != null && !isGetResult) {
							isGetResult = true;
							mHandler.obtainMessage(1, data)
							.sendToTarget();
							Log.e("=======HTTP======>","---------execute-------");
						}
				}
			};
			http.start();

			Log.e("=====UDP========>", "-----------START---------");
			_result = udpDispatcher();
			Log.e("=====UDP========>", "-----------END---------" + _result);
			// If HTTP has already reported, a later UDP reply is dropped.
			if (_result != null && !isGetResult) {
				isGetResult = true;
				mHandler.obtainMessage(1, _result).sendToTarget();
				Log.e("=======UDP======>", "---------execute-------");
			} else if (_result == null) {
				// Both UDP and HTTP failed: the screen is told with a null reply.
				try {
					// Waiting for the HTTP thread lets a late HTTP reply still win; null is sent
					// only if that thread reported nothing.
					http.join();
				} catch (InterruptedException e) {
				}
				if (!isGetResult) {
					mHandler.obtainMessage(1, null).sendToTarget();
				}
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Asks the app's server for the device address by MAC and returns it as ip,port. When several
	 * entries are listed, the last one wins.
	 */
	private String getIP(String did) {

		String GET_PORT_IP = "http://" + T2App.getServerIp() + ":"
				+ T2App.getServerPort() + "/api/Smart/AccessServer?macs=" + did;
		Log.e(TAG, "GET_PORT_IP:" + GET_PORT_IP);
		String result = null;

		String ip = null;
		int prot = 0;

		result = new HttpUtil().getConnectUrl(GET_PORT_IP, null);
		Log.e(TAG, "result = " + result);

		if (!TextUtils.isEmpty(result)) {

			try {
				JSONObject jsonObject = new JSONObject(result);
				String errcode = jsonObject.getString("errcode");
				// Any errcode other than "0", or an empty or unparsable reply, leaves ip null and
				// port 0.
				if ("0".equals(errcode)) {
					String data = jsonObject.getString("data");

					JSONArray jsonArray = new JSONArray(data);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						Log.e(TAG, "mac =" + json.getString("MAC") + "   IP = "
								+ json.getString("Ip") + "   PORT ="
								+ json.getString("ControlPort"));
						ip = json.getString("Ip");
						prot = Integer.parseInt(json.getString("ControlPort"));
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String result_ip_port = ip + "," + prot;

		return result_ip_port;
	}

}
