package com.callevel.locator.entity;

/**
 * 设备信息修改（name、phone）或删除（del）事件
 */
public class MessageEvent {

    private String name;
    private String phone;
    private int del;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getDel() {
        return del;
    }

    public void setDel(int del) {
        this.del = del;
    }
}
