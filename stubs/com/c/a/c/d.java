/*
 * Stand-in for xUtils 2's ResponseInfo (shrunk name com.c.a.c.d; xUtils is not served):
 * the body (a), the HTTP status (d) and the response headers (a()).
 */
package com.c.a.c;

import org.apache.http.Header;

public class d<T> {
    public final T a;
    public final int d;
    private final Header[] headers;

    public d(T result, int statusCode, Header[] headers) {
        this.a = result;
        this.d = statusCode;
        this.headers = headers;
    }

    public Header[] a() {
        return headers;
    }
}
