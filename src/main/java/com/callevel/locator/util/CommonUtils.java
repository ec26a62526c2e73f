package com.callevel.locator.util;

/**
 * 公共工具方法
 */
public class CommonUtils {

    /**
     * 请求地址：系统属性 locator.server（host:port）设置时，地址的协议、主机和端口换成它，路径不变
     */
    public static String buildUrl(String url) {
        String server = System.getProperty("locator.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        return "http://" + server + url.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/?#]*", "");
    }
}
