// Stand-in for the com.lidroid.xutils library (successful response), written from this app's calls:
// RequestCallBack.onSuccess reads the public field result (String body, or the downloaded File).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    /**
     * Only the result is carried here. The library's ResponseInfo also exposes the status code and
     * content length.
     */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
