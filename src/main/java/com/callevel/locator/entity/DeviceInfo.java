/*
 * Holds one device's record as plain fields, each with a get/set pair. Nothing is checked or
 * worked out from other fields, so every value is whatever the last setter stored, and unset
 * Strings stay null except vKey. It implements Serializable and every field is a String or an int,
 * so Java serialization can write it whole. Adding a field of a type that is not serializable
 * would make that fail with NotSerializableException.
 */
package com.callevel.locator.entity;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    private int clientID;
    /**
     * 车牌号
     */
    private String card;
    /**
     * 终端号
     */
    private String sim;
    /**
     * 车模型ID
     */
    private int vehicleTypeId;
    private String name;
    private int id;// 设备id
    private String overduetime;
    private int colorId;// 颜色id
    /**
     * Starts as the empty string rather than null, so getvKey returns "" until setvKey is called.
     * Nothing here builds it from card and sim, so whoever sets those must set this too.
     */
    private String vKey = "";// 车牌号+终端号
    private int mobileId;//手机id
    private int cpys;//车牌颜色
    /**
     * Stored apart from MyDeviceBean's own gprs field; the two are not linked.
     */
    private String gprs;

    /**
     * Reads carName, which is declared just below; Java lets methods use fields declared later in
     * the class body.
     */
    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    /**
     * Independent of name; setting one leaves the other unchanged.
     */
    private String carName;
    private String number;// 车编号
    /**
     * email and email2, like mobile1 and mobile2, are separate fields; no getter falls back from
     * one to the other.
     */
    private String email;
    private String email2;
    private String remark;
    private String mobile2;
    private String mobile1;
    /**
     * Kept as a plain int with no range check, and it reads 0 until set.
     */
    private int sex;


    public String getGprs() {
        return gprs;
    }

    public void setGprs(String gprs) {
        this.gprs = gprs;
    }

    public int getCpys() {
        return cpys;
    }

    public void setCpys(int cpys) {
        this.cpys = cpys;
    }

    public int getMobileId() {
        return mobileId;
    }

    public void setMobileId(int mobileId) {
        this.mobileId = mobileId;
    }

    private int icon;// 小车标号

    /**
     * Held as a plain String; nothing checks that it holds a well-formed link.
     */
    private String vedio;//车视频链接地址
    private String sccj;

    public String getSccj() {
        return sccj;
    }

    public void setSccj(String sccj) {
        this.sccj = sccj;
    }

    public int getIcon() {
        return icon;
    }

    public int getClientID() {
        return clientID;
    }

    public void setClientID(int clientID) {
        this.clientID = clientID;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getvKey() {
        return vKey;
    }

    public void setvKey(String vKey) {
        this.vKey = vKey;
    }

    public int getColorId() {
        return colorId;
    }

    public void setColorId(int colorId) {
        this.colorId = colorId;
    }

    public int getVehicleTypeId() {
        return vehicleTypeId;
    }

    public void setVehicleTypeId(int vehicleTypeId) {
        this.vehicleTypeId = vehicleTypeId;
    }

    public String getVedio() {
        return vedio;
    }

    public void setVedio(String vedio) {
        this.vedio = vedio;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public String getSim() {
        return sim;
    }

    public void setSim(String sim) {
        this.sim = sim;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOverduetime() {
        return overduetime;
    }

    public void setOverduetime(String overduetime) {
        this.overduetime = overduetime;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail2() {
        return email2;
    }

    public void setEmail2(String email2) {
        this.email2 = email2;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getMobile2() {
        return mobile2;
    }

    public void setMobile2(String mobile2) {
        this.mobile2 = mobile2;
    }

    public String getMobile1() {
        return mobile1;
    }

    public void setMobile1(String mobile1) {
        this.mobile1 = mobile1;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }


}
