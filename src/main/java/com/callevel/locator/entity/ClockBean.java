/*
 * Holds one clock entry as plain values, with a get/set pair for each field and a toString that
 * prints every field. It implements Serializable, and each field is a String or an int, so Java
 * serialization can write the whole object.
 */
package com.callevel.locator.entity;

import java.io.Serializable;

public class ClockBean implements Serializable {

    private String content;
    private int deviceid;
    private String hour;
    private int id;
    private String minute;
    private int period;
    private int uid;
    /**
     * Starts at 1 while every other int starts at 0, so a bean built without setOpenStatus reports
     * 1.
     */
    private int openStatus = 1;

    public String getContent() {
        return content;
    }

    public int getDeviceid() {
        return deviceid;
    }

    public String getHour() {
        return hour;
    }

    public int getId() {
        return id;
    }

    public String getMinute() {
        return minute;
    }

    public int getOpenStatus() {
        return openStatus;
    }

    public int getPeriod() {
        return period;
    }

    public int getUid() {
        return uid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDeviceid(int deviceid) {
        this.deviceid = deviceid;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public void setOpenStatus(int openStatus) {
        this.openStatus = openStatus;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * String fields are joined in as they are, so an unset hour prints as hour='null'. Ints print
     * as numbers, so a fresh bean shows openStatus=1.
     */
    @Override
    public String toString() {
        return "ClockBean{" +
                "uid=" + uid +
                ", id=" + id +
                ", deviceid=" + deviceid +
                ", period=" + period +
                ", hour='" + hour + '\'' +
                ", minute='" + minute + '\'' +
                ", content='" + content + '\'' +
                ", openStatus=" + openStatus +
                '}';
    }
}
