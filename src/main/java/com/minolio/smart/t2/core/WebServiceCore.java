/*
 * Sends the app's alarm and push-registration requests to the server. The alarm-list and
 * alarm-delete calls build a SOAP 1.2 envelope with getAppRequestXmlNoHeader and post it through
 * the shared static client to T2App.getPushUrl(). On success they pass the listener only the text
 * inside the method's Result element, taken out by getResponseResult. The alarm-log and
 * push-client calls instead go through HttpUtil to T2App's server IP and port and return the
 * response string directly. Parameter values written into XML pass through escapeXml, but element
 * names do not.
 */
package com.minolio.smart.t2.core;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.minolio.smart.t2.T2App;
import com.minolio.smart.t2.bean.Device;
import com.minolio.smart.t2.bean.GeTuiParams;
import com.minolio.smart.t2.dao.DeviceDao;
import com.minolio.smart.t2.util.AppUtil;
import com.minolio.smart.t2.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

/**
 * Web接口
 */
public class WebServiceCore {
    private static final String TAG = "WebServiceCore";

    /**
     * Callbacks for the SOAP requests. Each handler forwards loopj's onStart, then onSuccess or
     * onFailure, then onFinish to the matching method. onAsyncSuccess receives the text taken from
     * the method's Result element, which is null when that element cannot be found. onAsyncFailure
     * receives the raw response body.
     */
    public static interface AsyncListener {
        public void onAsyncStart();
        public void onAsyncFinish();
        public void onAsyncSuccess(int statusCode, Header[] headers, String responseString);
        public void onAsyncFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);
    }
    /**
     * Sent as the Content-Type of every SOAP post; its utf-8 charset matches the encoding of the
     * StringEntity and of the XML declaration.
     */
    private static final String CONTENT_TYPE = "application/soap+xml; charset=utf-8";
    /**
     * Shared by both SOAP requests. Because it holds a SyncHttpClient, post runs the request on
     * the calling thread and fires the handler callbacks before it returns, so calling it from the
     * main thread would block the UI.
     */
    private static AsyncHttpClient asyncHttpClient;

    static {

        // The static block runs once on class load, so this check always passes and exactly one
        // client is created.
        if (asyncHttpClient == null) {
            asyncHttpClient = new SyncHttpClient();
        }
    }

    /** 查询报警*/
    public static void getAlarmLogs(Context context, final AsyncListener listener, String hmac,String pmac,int page) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("mac", hmac);
            params.put("PageIndex", String.valueOf(page));
            // The same method name is passed to getResponseResult on success to find the
            // GetAlarmListResult element, so the two strings must stay equal.
            String requestData = getAppRequestXmlNoHeader("GetAlarmList", params);
            HttpEntity entity;
            try {
                // If UTF-8 were unsupported, the catch below only prints the trace and no listener
                // callback fires, not even onAsyncFinish.
                entity = new StringEntity(requestData, HTTP.UTF_8);
                // Posted with no extra headers; the handler below adapts loopj's callbacks to the
                // AsyncListener.
                asyncHttpClient.post(context, T2App.getPushUrl(), null, entity, CONTENT_TYPE, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        listener.onAsyncFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        String reslutJson = getResponseResult(responseString, "GetAlarmList");
                        listener.onAsyncSuccess(statusCode, headers, reslutJson);
                    }

                    @Override
                    public void onStart() {
                        listener.onAsyncStart();
                    }

                    @Override
                    public void onFinish() {
                        listener.onAsyncFinish();
                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

    }

    /** 查询报警*/
    public static String getAlarmLogs( String hmac, int page,Device newDevice) {

        // The stored device is looked up here only for this log line; the request itself uses the
        // server address from T2App, not the device's IP and port.
        Log.e(TAG, DeviceDao.getDeviceByDid(newDevice.getDid()).getIp()+"   "+DeviceDao.getDeviceByDid(newDevice.getDid()).getPort());
        final String GET_LOGS_URL = "http://" + T2App.getServerIp() + ":" + T2App.getServerPort() + "/api/Smart/AlarmLog?";
        // Example: hmac "A1B2" and page 3 give a URL ending in AlarmLog?dvid=A1B2&page=3, and the
        // string from HttpUtil.getConnectUrl is returned directly.
        String url = GET_LOGS_URL + "dvid=" + hmac + "&page=" + page;
        return new HttpUtil().getConnectUrl(url, null);

    }

    /** 上报clientID*/
    public static String postPushParams(Context context,String cid,  List<String> macs, Device newDevice) {

        String reslutJson=null;

        // newDevice only gates the request: when it is null nothing is sent and null is returned.
        if (newDevice !=null) {

            final String SEND_URL = "http://" + T2App.getServerIp() + ":" + T2App.getServerPort() + "/api/Smart/PushAppClient";

            GeTuiParams param = new GeTuiParams();
            param.ClientId =cid;
            // Example: on API level 28 this becomes "android 28".
            param.MobileVersion ="android "+ Build.VERSION.SDK_INT;
            param.Macs =macs;

            // The params object is serialised to JSON by AppUtil and posted as the body; the
            // response string from HttpUtil is returned as is.
            String jsonStr = AppUtil.getReqJsonParamStr(param);
            Log.e(TAG, "json = " + jsonStr);
            reslutJson = new HttpUtil().postConnectUrl(SEND_URL, jsonStr, null);

        }

        return reslutJson;

    }

    /** 删除报警*/
    public static void delAlarmById(Context context, final AsyncListener listener, String did, String alarmId) {

            Map<String, String> params = new HashMap<String, String>();
            params.put("did", did);
            params.put("alarmId", alarmId);
            // did and alarmId become child elements of DelAlarmInfo, and the same name is used on
            // success to take out the DelAlarmInfoResult text.
            String requestData = getAppRequestXmlNoHeader("DelAlarmInfo", params);
            HttpEntity entity;
        try {
            entity = new StringEntity(requestData, HTTP.UTF_8);
            asyncHttpClient.post(context, T2App.getPushUrl(), null, entity, CONTENT_TYPE, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    listener.onAsyncFailure(statusCode, headers, responseString, throwable);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    String reslutJson = getResponseResult(responseString, "DelAlarmInfo");
                    listener.onAsyncSuccess(statusCode, headers, reslutJson);

                }

                @Override
                public void onStart() {
                    listener.onAsyncStart();
                }

                @Override
                public void onFinish() {
                    listener.onAsyncFinish();
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a SOAP 1.2 envelope whose MySoapHeader carries args[0] to args[3] as UserName,
     * PassWord, UserGroup and SchID. args therefore needs at least four entries, or an
     * ArrayIndexOutOfBoundsException is thrown. The body holds a methodName element with one child
     * per params entry.
     */
    private static String getAppRequestXml(String[] args, String methodName, Map<String, String> params) {
        String userName = escapeXml(args[0]);
        String passWord = escapeXml(args[1]);
        String userGroup = escapeXml(args[2]);
        String schID = escapeXml(args[3]);

        String headXml = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + "<soap12:Envelope " + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " + "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + "xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">" + "<soap12:Header>" + "<MySoapHeader xmlns=\"http://soap.vendor.example/\">" + "<UserName>" + userName + "</UserName>" + "<PassWord>" + passWord + "</PassWord>" + "<UserGroup>" + userGroup + "</UserGroup>" + "<SchID>" + schID + "</SchID>" + "</MySoapHeader>" + "</soap12:Header>");
        StringBuilder requestXml = new StringBuilder(headXml);
        requestXml.append("<soap12:Body>");
        requestXml.append("<" + methodName + " xmlns=\"http://soap.vendor.example/\">");
        // Keys are used as element names without escaping, and only the values go through
        // escapeXml. HashMap gives no fixed order, so the children may appear in any order.
        if (params != null && params.size() > 0) {
            Iterator<Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, String> entry = iterator.next();
                requestXml.append("<" + entry.getKey() + ">" + escapeXml(entry.getValue()) + "</" + entry.getKey() + ">");
            }
        }
        requestXml.append("</" + methodName + ">");
        requestXml.append("</soap12:Body>");
        requestXml.append("</soap12:Envelope>");
        return requestXml.toString();
    }

    /**
     * Builds the same envelope as getAppRequestXml, but without the header block and with the
     * method element in the tempuri namespace. Example: "DelAlarmInfo" with did "D1" and alarmId
     * "7" yields a DelAlarmInfo element holding did and alarmId elements with the texts D1 and 7,
     * in HashMap order.
     */
    private static String getAppRequestXmlNoHeader(String methodName, Map<String, String> params) {
        String headXml = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + "<soap12:Envelope " + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " + "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + "xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");

        headXml += "<soap12:Body>" + "<" + methodName + " xmlns=\"http://tempuri.org/\">";
        StringBuilder requestXml = new StringBuilder(headXml);
        if (params != null && params.size() > 0) {
            Iterator<Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, String> entry = iterator.next();
                requestXml.append("<" + entry.getKey() + ">" + escapeXml(entry.getValue()) + "</" + entry.getKey() + ">");
            }
        }
        requestXml.append("</" + methodName + ">");
        requestXml.append("</soap12:Body>");
        requestXml.append("</soap12:Envelope>");
        return requestXml.toString();
    }

    /** 转义XML特殊字符*/
    private static String escapeXml(String value) {
        // A null value comes back as null, and the callers' string concatenation then writes the
        // text "null" into the element.
        if (value == null) {
            return null;
        }
        // The & must be replaced first so that the entities added by the later replacements are
        // not escaped again. For example, <a&b> becomes &lt;a&amp;b&gt;.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Returns the text between the first opening and the first closing methodName plus "Result"
     * tags. Example: for method X the opening tag is 9 characters long. If it starts at index 0
     * and the closing tag starts at 12, substring(9, 12) returns the three characters between
     * them.
     */
    private static String getResponseResult(String responseString, String methodName) {
        String result = null;
        if (responseString != null) {
            String prefix = "<" + methodName + "Result>";
            String subfix = "</" + methodName + "Result>";
            int startIndex = responseString.indexOf(prefix) + prefix.length();
            int endIndex = responseString.indexOf(subfix);
            // A missing closing tag makes endIndex -1. That is below any startIndex, which is at
            // least the prefix length minus one, so null is returned. Tags with nothing between
            // them give an empty string.
            if (endIndex >= startIndex) {
                result = responseString.substring(startIndex, endIndex);
            }
        }
        return result;
    }


}
