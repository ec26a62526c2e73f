/*
 * Holds a result made of a flag, a message, a total count and a list of nested DataBean rows, each
 * a group record with its own counters. The list stays null until setData is called. Nothing ties
 * totalCount to the list's size, so code that needs the row count should check data for null
 * before calling size().
 */
package com.callevel.locator.entity;

import java.util.List;

public class GroupBean {

    private boolean flag;
    private String msg;
    /**
     * Set apart from data, so a bean may report totalCount 5 while data holds 2 rows or is null.
     */
    private int totalCount;
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Static nested class, so rows can be built without a GroupBean instance.
     */
    public static class DataBean {

        private int clientId;
        private String createtime;
        private String groupName;
        private int id;
        /**
         * mintime and maxtime are separate ints, with no check that mintime is at most maxtime.
         */
        private int maxtime;
        private int mintime;
        private int userCount;
        private int vhcCount;

        public int getClientId() {
            return clientId;
        }

        public String getCreatetime() {
            return createtime;
        }

        public String getGroupName() {
            return groupName;
        }

        public int getId() {
            return id;
        }

        public int getMaxtime() {
            return maxtime;
        }

        public int getMintime() {
            return mintime;
        }

        public int getUserCount() {
            return userCount;
        }

        public int getVhcCount() {
            return vhcCount;
        }

        public void setClientId(int clientId) {
            this.clientId = clientId;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setMaxtime(int maxtime) {
            this.maxtime = maxtime;
        }

        public void setMintime(int mintime) {
            this.mintime = mintime;
        }

        public void setUserCount(int userCount) {
            this.userCount = userCount;
        }

        public void setVhcCount(int vhcCount) {
            this.vhcCount = vhcCount;
        }
    }
}
