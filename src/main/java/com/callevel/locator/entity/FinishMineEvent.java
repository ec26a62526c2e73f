/*
 * Wraps one boolean flag, which the constructor sets and setFlag can change later; it has no other
 * state.
 */
package com.callevel.locator.entity;

public final class FinishMineEvent {

    private boolean flag;

    public FinishMineEvent(boolean flag) {
        this.flag = flag;
    }

    public final boolean getFlag() {
        return flag;
    }

    public final void setFlag(boolean flag) {
        this.flag = flag;
    }
}
