/*
 * Stand-in for the HTTP request type of xUtils 2 (not served by any registry): only the
 * request methods that NetWorkActivity.request takes.
 */
package com.netlib.core.http.client;

public class HttpRequest {
    public enum HttpMethod {
        GET, POST, PUT
    }
}
