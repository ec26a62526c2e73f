package com.callevel.locator.util;

import com.c.a.a_2;

/**
 * 网络请求共用的 HttpUtils 实例
 */
public final class SharedInstance {
    private static a_2 instance;

    private SharedInstance() {
    }

    public static synchronized a_2 getInstance() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /**
     * 丢弃当前实例，下次 getInstance() 时按默认配置重新创建
     */
    public static synchronized void reset() {
        instance = null;
    }
}
