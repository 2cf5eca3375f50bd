package com.minolio.smart.t2.util;

import com.minolio.smart.t2.bean.GeTuiParams;
import com.minolio.smart.t2.bean.GetHttpReqBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Request bodies for the web server and the hosts' HTTP port.
 */
public class AppUtil {

	/**
	 * JSON of GeTuiParams' public fields, under their own names.
	 */
	public static String getReqJsonParamStr(GeTuiParams params) {
		JSONObject json = new JSONObject();
		try {
			json.put("Macs", params.Macs == null ? JSONObject.NULL : new JSONArray(params.Macs));
			json.put("ClientId", params.ClientId == null ? JSONObject.NULL : params.ClientId);
			json.put("MobileVersion", params.MobileVersion == null ? JSONObject.NULL : params.MobileVersion);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * The form body of a /dqry request: name=value pairs, URL-encoded, unset fields left out.
	 */
	public static String getReqParamStr(GetHttpReqBean bean) {
		StringBuilder sb = new StringBuilder();
		append(sb, "dataJson", bean.getDataJson());
		append(sb, "data", bean.getData());
		append(sb, "op", bean.getOp());
		append(sb, "mac", bean.getMac());
		append(sb, "pwd", bean.getPwd());
		append(sb, "clientid", bean.getClientid());
		return sb.toString();
	}

	private static void append(StringBuilder sb, String name, String value) {
		if (value == null) {
			return;
		}
		try {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
