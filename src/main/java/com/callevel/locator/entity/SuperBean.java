/*
 * Holds a response made of a flag, a message, exkey and jsessionid strings, a typed list of nested
 * DataBean rows and an untyped list ml. All are plain fields with get/set pairs, and they start as
 * null or false.
 */
package com.callevel.locator.entity;

import java.util.List;

public class SuperBean {

    private String exkey;
    private boolean flag;
    private String jsessionid;
    private String msg;
    private List<DataBean> data;
    /**
     * Wildcard type, so elements can be read only as Object, and nothing but null can be added
     * through this reference.
     */
    private List<?> ml;

    public String getExkey() {
        return exkey;
    }

    public boolean isFlag() {
        return flag;
    }

    public String getJsessionid() {
        return jsessionid;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public List<?> getMl() {
        return ml;
    }

    public void setExkey(String exkey) {
        this.exkey = exkey;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setJsessionid(String jsessionid) {
        this.jsessionid = jsessionid;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setMl(List<?> ml) {
        this.ml = ml;
    }

    /**
     * A different class from GroupBean.DataBean despite the same simple name. Code that uses both
     * must name them as SuperBean.DataBean and GroupBean.DataBean.
     */
    public static class DataBean {

        private int id;
        private String ip;
        private String name;
        private int userType;

        public int getId() {
            return id;
        }

        public String getIp() {
            return ip;
        }

        public String getName() {
            return name;
        }

        public int getUserType() {
            return userType;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUserType(int userType) {
            this.userType = userType;
        }
    }
}
