package com.callevel.locator.entity;

/**
 * 管理平台添加用户的返回结果
 */
public class CustomerBean {

    private boolean flag;
    private String msg;

    public boolean isFlag() {
        return flag;
    }

    public String getMsg() {
        return msg;
    }
}
