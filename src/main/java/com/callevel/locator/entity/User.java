/*
 * Holds a user's ids, type, creator, model and text fields, with get/set pairs and a toString that
 * prints them all. String fields start as "" rather than null, so a fresh User prints name='' and
 * header=''. Ints start at 0.
 */
package com.callevel.locator.entity;

public class User {
    private int id;
    /**
     * id and uid are separate ints with no link between them.
     */
    private int uid;
    private int userType;
    private int creater;
    private int model;
    private String uKey = "";
    private String name = "";// 姓名
    private String header = "";// 头像路径
    private String devices = "";// 设备信息

    /**
     * Labels use the accessor spellings usertype and ukey rather than the field names, and a
     * String set to null prints as 'null'.
     */
    @Override
    public String toString() {
        return "User{" +
                "id=" + id +
                ", uid=" + uid +
                ", usertype=" + userType +
                ", creater=" + creater +
                ", model=" + model +
                ", ukey='" + uKey + '\'' +
                ", name='" + name + '\'' +
                ", header='" + header + '\'' +
                ", devices='" + devices + '\'' +
                '}';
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

    /**
     * The accessor has a lower-case t while the field is userType; getUkey and uKey follow the
     * same pattern.
     */
    public int getUsertype() {
        return userType;
    }

    public void setUsertype(int userType) {
        this.userType = userType;
    }

    public int getCreater() {
        return creater;
    }

    public void setCreater(int creater) {
        this.creater = creater;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public String getUkey() {
        return uKey;
    }

    public void setUkey(String uKey) {
        this.uKey = uKey;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getDevices() {
        return devices;
    }

    public void setDevices(String devices) {
        this.devices = devices;
    }

}
