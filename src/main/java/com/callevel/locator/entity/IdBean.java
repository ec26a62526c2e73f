/*
 * Wraps one int id behind a getter and setter.
 */
package com.callevel.locator.entity;

public class IdBean  {
    /**
     * Package-private, so code in the same package can also read or write id directly.
     */
    int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
