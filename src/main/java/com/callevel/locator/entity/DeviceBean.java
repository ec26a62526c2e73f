package com.callevel.locator.entity;

/**
 * 本地设备记录（c_device 表）
 */
public class DeviceBean {

    private int id;
    private String name;
    private String phone;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
