/*
 * Stand-in for xUtils 2's RequestParams (shrunk name com.c.a.c.c; xUtils is not served):
 * query parameters (b), form body parameters (a(list)), files (a(key, file)) and headers (a(name, value)).
 */
package com.c.a.c;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class c {
    private final List<NameValuePair> query = new ArrayList<>();
    private final List<NameValuePair> body = new ArrayList<>();
    private final Map<String, File> files = new LinkedHashMap<>();
    private final List<NameValuePair> headers = new ArrayList<>();

    public void b(String name, String value) {
        query.add(new BasicNameValuePair(name, value));
    }

    public void a(List<NameValuePair> params) {
        body.addAll(params);
    }

    public void a(String key, File file) {
        files.put(key, file);
    }

    public void a(String name, String value) {
        headers.add(new BasicNameValuePair(name, value));
    }

    public List<NameValuePair> queryParams() {
        return query;
    }

    public List<NameValuePair> bodyParams() {
        return body;
    }

    public Map<String, File> fileParams() {
        return files;
    }

    public List<NameValuePair> headerParams() {
        return headers;
    }
}
