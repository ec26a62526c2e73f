/*
 * Combines a name, a head path and a gprs string with a reference to a DeviceInfo. setBean stores
 * the given object itself, so later edits to it show through getBean.
 */
package com.callevel.locator.entity;

public final class MyDeviceBean {

    private String name;
    private String headpath;
    /**
     * Separate from the gprs inside bean; setting either leaves the other unchanged.
     */
    private String gprs;


    private DeviceInfo bean;

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getHeadpath() {
        return headpath;
    }

    public final void setHeadpath(String headpath) {
        this.headpath = headpath;
    }

    public final DeviceInfo getBean() {
        return bean;
    }

    public final void setBean(DeviceInfo bean) {
        this.bean = bean;
    }

    public final String getGprs() {
        return gprs;
    }

    public final void setGprs(String gprs) {
        this.gprs = gprs;
    }
}
