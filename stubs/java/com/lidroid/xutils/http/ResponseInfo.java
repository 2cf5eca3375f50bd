// Stand-in for xUtils' ResponseInfo (com.lidroid.xutils.http), written from this app's calls.
package com.lidroid.xutils.http;

/** A successful reply; result is its body. */
public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
