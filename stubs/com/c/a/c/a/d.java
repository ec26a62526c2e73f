/*
 * Stand-in for xUtils 2's RequestCallBack (shrunk name com.c.a.c.a.d; xUtils is not served):
 * a() on start, a(total, current, uploading) while sending, then a(response) or a(error, msg);
 * all on the main thread. e() is the address the request went to.
 */
package com.c.a.c.a;

public abstract class d<T> {
    private String requestUrl;

    public void a() {
    }

    public void a(long total, long current, boolean isUploading) {
    }

    public abstract void a(com.c.a.c.d<T> responseInfo);

    public abstract void a(com.c.a.b.b_2 error, String msg);

    public String e() {
        return requestUrl;
    }

    public void a(String requestUrl) {
        this.requestUrl = requestUrl;
    }
}
