// Stand-in for xUtils' HttpException (com.lidroid.xutils.exception), written from this app's calls.
package com.lidroid.xutils.exception;

/** A failed request: no connection, a timeout or a non-2xx reply. */
public class HttpException extends Exception {

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
