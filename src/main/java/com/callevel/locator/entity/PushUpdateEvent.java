/*
 * Carries a state string, an address, coordinates and a gpstime, plus an update flag. The
 * constructor sets only the flag. The other fields keep their defaults (null Strings, 0.0
 * coordinates, null gpstime) until their setters run.
 */
package com.callevel.locator.entity;

/**
 * description: <device state update event>
 */

public final class PushUpdateEvent {

    private String state;
    private String address;
    /**
     * Latitude and longitude have separate setters, and nothing makes sure both are set together.
     */
    private double locatorLatitude;
    private double locatorLongitude;
    /**
     * A boxed Long, so it can be null; unboxing a null getGpstime() into a long throws
     * NullPointerException.
     */
    private Long gpstime;

    private boolean isUpDate;

    public final String getState() {
        return state;
    }

    public final void setState(String state) {
        this.state = state;
    }

    public final Long getGpstime() {
        return gpstime;
    }

    public final void setGpstime(Long gpstime) {
        this.gpstime = gpstime;
    }

    public final String getAddress() {
        return address;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final double getLocatorLatitude() {
        return locatorLatitude;
    }

    public final void setLocatorLatitude(double locatorLatitude) {
        this.locatorLatitude = locatorLatitude;
    }

    public final double getLocatorLongitude() {
        return locatorLongitude;
    }

    public final void setLocatorLongitude(double locatorLongitude) {
        this.locatorLongitude = locatorLongitude;
    }

    /**
     * Getter and setter names drop the "is" of the field, giving isUpDate and setUpDate.
     */
    public final boolean isUpDate() {
        return isUpDate;
    }

    public final void setUpDate(boolean isUpDate) {
        this.isUpDate = isUpDate;
    }

    public PushUpdateEvent(boolean isUpDate) {

        this.isUpDate = isUpDate;
    }
}
