/*
 * Wraps one boolean flag, which the constructor sets and setFlag can change afterward.
 */
package com.callevel.locator.entity;

public final class CarOffLineEvent {

    private boolean flag;

    public CarOffLineEvent(boolean flag) {
        this.flag = flag;
    }

    public final boolean getFlag() {
        return flag;
    }

    public final void setFlag(boolean flag) {
        this.flag = flag;
    }
}
