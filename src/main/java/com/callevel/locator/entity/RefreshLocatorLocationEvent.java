/*
 * Wraps one boolean flag given to the constructor, which setFlag can change later; it has no other
 * state.
 */
package com.callevel.locator.entity;

public final class RefreshLocatorLocationEvent {

    private boolean flag;

    public RefreshLocatorLocationEvent(boolean flag) {
        this.flag = flag;
    }

    public final boolean getFlag() {
        return flag;
    }

    public final void setFlag(boolean flag) {
        this.flag = flag;
    }
}
