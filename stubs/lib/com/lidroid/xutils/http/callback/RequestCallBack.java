// Stand-in for the com.lidroid.xutils library (request callbacks), written from this app's calls:
// anonymous subclasses override onSuccess/onFailure and optionally onStart, onCancelled and
// onLoading, calling super for the latter.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * onStart runs on the calling thread before the request; the other methods run on the main thread.
 * onLoading reports byte counts and is only called when the total size is known (total > 0).
 */
public abstract class RequestCallBack<T> {

    public RequestCallBack() {
    }

    public void onStart() {
    }

    /**
     * HttpUtils never calls this in this stub, because requests here cannot be cancelled. In the
     * library, cancelling through the HttpHandler triggers it.
     */
    public void onCancelled() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
