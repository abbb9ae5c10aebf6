// Stand-in for the com.lidroid.xutils library (HTTP failure), written from this app's calls:
// passed to RequestCallBack.onFailure, where the app reads getMessage().
package com.lidroid.xutils.exception;

/**
 * The HTTP status exists only inside the message text here. The library's HttpException also
 * exposes it through getExceptionCode().
 */
public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
