// Stand-in for the com.lidroid.xutils library (request body parameters), written from this app's
// calls: new RequestParams() and addBodyParameter(name, value) before HttpUtils.send(POST, ...).
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Name/value pairs sent as an application/x-www-form-urlencoded UTF-8 body, in insertion order. */
public class RequestParams {
    /**
     * Only string body pairs are kept here. The library's RequestParams also takes files, headers
     * and query-string parameters.
     */
    private final List<String[]> bodyParams = new ArrayList<String[]>();

    public RequestParams() {
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[] {name, value});
    }

    /** The pairs added so far, each as {name, value}. */
    public List<String[]> getBodyParams() {
        return Collections.unmodifiableList(bodyParams);
    }
}
