// Stand-in for xUtils' HttpUtils (com.lidroid.xutils), written from this app's one call
// (DeviceListAdapter's state query). Not the library's code.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a request with HttpURLConnection on a background thread and calls the callback on the
 * main thread: onSuccess with the body (UTF-8) for a 2xx reply, else onFailure.
 */
public class HttpUtils {
    private final int mTimeoutMs;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /** timeoutMs bounds both connecting and waiting for the reply. */
    public HttpUtils(int timeoutMs) {
        mTimeoutMs = timeoutMs;
    }

    /**
     * Returns nothing, unlike xUtils, whose send returns a handler that can cancel the request;
     * here a request, once started, always runs to its callback.
     */
    public void send(final HttpRequest.HttpMethod method, final String url,
                     final RequestCallBack<String> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method.name());
                    conn.setConnectTimeout(mTimeoutMs);
                    conn.setReadTimeout(mTimeoutMs);
                    int code = conn.getResponseCode();
                    if (code < 200 || code >= 300) {
                        // The status reaches the callback only as this message text, unlike
                        // xUtils, whose HttpException also carries it as an exception code.
                        fail(callBack, new HttpException("HTTP " + code, null));
                        return;
                    }
                    final String body = read(conn.getInputStream());
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<String>(body));
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    fail(callBack, new HttpException(String.valueOf(e.getMessage()), e));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    private void fail(final RequestCallBack<String> callBack, final HttpException error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, error.getMessage());
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
