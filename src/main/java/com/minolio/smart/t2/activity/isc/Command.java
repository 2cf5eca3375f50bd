/*
 * Builds JSON control requests for a device's remote, zone, bell and lock parts. Each method
 * writes the same header: device id, a model id chosen from the device type, an empty user id and
 * the phone MAC taken from WifiCore. It then nests one object under a kind-specific key, holding
 * the part's id, alias, mode, type and control value; mode, type and control are sent as strings.
 * If a JSONException occurs, the method returns null, so callers must check the result before
 * sending it.
 */
package com.minolio.smart.t2.activity.isc;

import com.minolio.smart.t2.activity.isc.bean.Parts;
import com.minolio.smart.t2.bean.Device;
import com.minolio.smart.t2.core.WifiCore;

import org.json.JSONException;
import org.json.JSONObject;

public class Command {
	/**
	 * Non-final and public, so other code can change it; none of the methods in this class read
	 * it.
	 */
	public static int partsPageSize = 10;
	
	/**
	 * 遥控器执行指令
	 * modifiedState 为真时翻转当前状态（0 变 "1"，其余变 "0"），否则原样发送当前状态
	 */
	public static JSONObject getRemoteJson(Device device, Parts part, boolean modifiedState){
		JSONObject request = null;
		try {
			request = new JSONObject();
			request.put("deviceid", device.getDid());
			// Type 1 gives "t2", and every other type, such as 0 or 2, gives "t0".
			request.put("modelid",device.getType() == 1?"t2":"t0");
			request.put("userid", "");
			request.put("phoneid", WifiCore.getMobileMac());
			JSONObject sa_remote = new JSONObject();
			sa_remote.put("remoteid", part.getpId());
			sa_remote.put("remotename", part.getAlias());
			sa_remote.put("remotemode", String.valueOf(part.getMode()));
			sa_remote.put("remotetype", String.valueOf(part.getType()));
			// With modifiedState true, state 0 sends "1" and state 2 sends "0"; with it false,
			// state 2 sends "2".
			sa_remote.put("remotectrl", modifiedState?
					(part.getState() == 0?"1":"0")
					:String.valueOf(part.getState()));
			request.put("sa_remote", sa_remote);
		} catch (JSONException e) {
			// A partly filled object is discarded here rather than returned.
			request = null;
		}
		return request;
	}
	/**
	 * 模式指令
	 * modifiedState 为真时翻转当前状态（0 变 "1"，其余变 "0"），否则原样发送当前状态
	 */
	public static JSONObject getZoneJson(Device device,Parts part, boolean modifiedState){
		JSONObject request = null;
		try {
			request = new JSONObject();
			request.put("deviceid", device.getDid());
			request.put("modelid",device.getType() == 1?"t2":"t0");
			request.put("userid", "");
			request.put("phoneid", WifiCore.getMobileMac());
			JSONObject sa_zone = new JSONObject();
			sa_zone.put("zoneid", part.getpId());
			sa_zone.put("zonename", part.getAlias());
			sa_zone.put("zonemode", String.valueOf(part.getMode()));
			sa_zone.put("zonetype", String.valueOf(part.getType()));
			sa_zone.put("zonectrl", modifiedState?
					(part.getState() == 0?"1":"0")
					:String.valueOf(part.getState()));
			request.put("sa_zone", sa_zone);
		} catch (JSONException e) {
			request = null;
		}
		return request;
	}
	
	/**
	 * Same layout as the zone request, but the fields are nested under "sa_bell" with a "bell"
	 * prefix; modifiedState flips the state the same way.
	 */
	public static JSONObject getBellJson(Device device,Parts part, boolean modifiedState){
		JSONObject request = null;
		try {
			request = new JSONObject();
			request.put("deviceid", device.getDid());
			request.put("modelid",device.getType() == 1?"t2":"t0");
			request.put("userid", "");
			request.put("phoneid", WifiCore.getMobileMac());
			JSONObject sa_bell = new JSONObject();
			sa_bell.put("bellid", part.getpId());
			sa_bell.put("bellname", part.getAlias());
			sa_bell.put("bellmode", String.valueOf(part.getMode()));
			sa_bell.put("belltype", String.valueOf(part.getType()));
			sa_bell.put("bellctrl", modifiedState?
					(part.getState() == 0?"1":"0")
					:String.valueOf(part.getState())); 
			request.put("sa_bell", sa_bell);
		} catch (JSONException e) {
			request = null;
		}
		return request;
	}
	
	/**
	 * Same layout again, nested under "sa_lock" with a "lock" prefix; it also returns null on a
	 * JSONException.
	 */
	public static JSONObject getLockJson(Device device,Parts part, boolean modifiedState){
		JSONObject request = null;
		try {
			request = new JSONObject();
			request.put("deviceid", device.getDid());
			request.put("modelid",device.getType() == 1?"t2":"t0");
			request.put("userid", "");
			request.put("phoneid", WifiCore.getMobileMac());
			JSONObject sa_lock = new JSONObject();
			sa_lock.put("lockid", part.getpId());
			sa_lock.put("lockname", part.getAlias());
			sa_lock.put("lockmode", String.valueOf(part.getMode()));
			sa_lock.put("locktype", String.valueOf(part.getType()));
			sa_lock.put("lockctrl", modifiedState?
					(part.getState() == 0?"1":"0")
					:String.valueOf(part.getState())); 
			request.put("sa_lock", sa_lock);
		} catch (JSONException e) {
			request = null;
		}
		return request;
	}
}
