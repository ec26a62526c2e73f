/*
 * Pairs a list position with a DeviceInfo, and the constructor takes the position first. It keeps
 * the given reference rather than a copy, so later edits to that DeviceInfo show through getInfo.
 */
package com.callevel.locator.entity;

/**
 * description: <device select change event>
 */
public final class DeviceSelectChangeEvent {

    private DeviceInfo info;
    private int position;

    public DeviceSelectChangeEvent(int position, DeviceInfo info) {
        this.info = info;
        this.position = position;
    }

    public final DeviceInfo getInfo() {
        return this.info;
    }

    public final int getPosition() {
        return this.position;
    }

    public final void setInfo(DeviceInfo info) {
        this.info = info;
    }

    public final void setPosition(int position) {
        this.position = position;
    }
}
