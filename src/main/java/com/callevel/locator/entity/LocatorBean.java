package com.callevel.locator.entity;

/**
 * 定位器最新位置，由 GPS API 的 locs 数组解析而来
 */
public class LocatorBean {

    private double lat;
    private double lat_xz;
    private double lng;
    private double lng_xz;
    private double baidu_lat_xz;
    private double baidu_lng_xz;
    private String info;
    private String mobile;
    private String state;
    private long recvtime;

    public double getLat() {
        return lat;
    }

    public double getLat_xz() {
        return lat_xz;
    }

    public double getLng() {
        return lng;
    }

    public double getLng_xz() {
        return lng_xz;
    }

    public double getBaidu_lat_xz() {
        return baidu_lat_xz;
    }

    public double getBaidu_lng_xz() {
        return baidu_lng_xz;
    }

    public String getInfo() {
        return info;
    }

    public String getMobile() {
        return mobile;
    }

    public String getState() {
        return state;
    }

    public long getRecvtime() {
        return recvtime;
    }
}
