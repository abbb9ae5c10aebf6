// Stand-in for the com.lidroid.xutils library (HTTP method names), written from this app's calls:
// HttpRequest.HttpMethod.GET and HttpRequest.HttpMethod.POST passed to HttpUtils.send.
package com.lidroid.xutils.http.client;

/** Holder of the request method enum. */
public class HttpRequest {
    private HttpRequest() {
    }

    public enum HttpMethod {
        /**
         * Only GET and POST exist here. The library's enum also lists other methods such as PUT,
         * DELETE and HEAD.
         */
        GET,
        POST
    }
}
