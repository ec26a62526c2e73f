/*
 * Stand-in for xUtils 2's HttpUtils (shrunk name com.c.a.a_2; xUtils is not served): sends a
 * request over real HTTP on a background thread, query parameters on the URL and body
 * parameters as a form (multipart when files are attached), and calls the callback on the main
 * thread: start, then success with the body and status, or failure. Nothing is cached.
 */
package com.c.a;

import android.os.Handler;
import android.os.Looper;

import com.c.a.b.b_2;
import com.c.a.c.c;
import com.netlib.core.http.client.HttpRequest.HttpMethod;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class a_2 {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String charset = "UTF-8";
    private String userAgent;

    /** expiry of the current request's cache entry; nothing is cached here */
    public void b(long expiry) {
    }

    /** default cache expiry; nothing is cached here */
    public void a(long expiry) {
    }

    /** charset of the response text */
    public void a(String charset) {
        this.charset = charset;
    }

    public void b(String userAgent) {
        this.userAgent = userAgent;
    }

    public void a(final HttpMethod method, final String url, final c params,
                  final com.c.a.c.a.d<String> callback) {
        final String fullUrl = withQuery(url, params.queryParams());
        callback.a(fullUrl);
        mainHandler.post(() -> callback.a());
        final Charset responseCharset = Charset.forName(charset);
        POOL.execute(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl).openConnection();
                conn.setRequestMethod(method.name());
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                if (userAgent != null) {
                    conn.setRequestProperty("User-Agent", userAgent);
                }
                for (NameValuePair h : params.headerParams()) {
                    conn.setRequestProperty(h.getName(), h.getValue());
                }
                if (method != HttpMethod.GET) {
                    writeBody(conn, params);
                }
                int status = conn.getResponseCode();
                InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                String text = in == null ? "" : new String(readAll(in), responseCharset);
                List<Header> headers = new ArrayList<>();
                for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                    if (e.getKey() != null) {
                        for (String v : e.getValue()) {
                            headers.add(new BasicHeader(e.getKey(), v));
                        }
                    }
                }
                conn.disconnect();
                if (status >= 200 && status < 300) {
                    final com.c.a.c.d<String> info = new com.c.a.c.d<>(text, status, headers.toArray(new Header[0]));
                    mainHandler.post(() -> callback.a(info));
                } else {
                    final String msg = status + " " + text;
                    mainHandler.post(() -> callback.a(new b_2(msg, null), msg));
                }
            } catch (IOException e) {
                final String msg = e.toString();
                mainHandler.post(() -> callback.a(new b_2(msg, e), msg));
            }
        });
    }

    private static String withQuery(String url, List<NameValuePair> query) {
        if (query.isEmpty()) {
            return url;
        }
        String sep = !url.contains("?") ? "?" : (url.endsWith("?") || url.endsWith("&") ? "" : "&");
        return url + sep + encode(query);
    }

    private static String encode(List<NameValuePair> pairs) {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair p : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    private static void writeBody(HttpURLConnection conn, c params) throws IOException {
        byte[] body;
        if (params.fileParams().isEmpty()) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            body = encode(params.bodyParams()).getBytes(StandardCharsets.UTF_8);
        } else {
            String boundary = "----xUtils" + System.nanoTime();
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (NameValuePair p : params.bodyParams()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getName()
                        + "\"\r\n\r\n" + p.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            for (Map.Entry<String, File> f : params.fileParams().entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey()
                        + "\"; filename=\"" + f.getValue().getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(Files.readAllBytes(f.getValue().toPath()));
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            body = out.toByteArray();
        }
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(body.length);
        try (OutputStream os = conn.getOutputStream()) {
            os.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
