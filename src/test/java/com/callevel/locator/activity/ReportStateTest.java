package com.callevel.locator.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The battery level and the kind of fix that the main screen and the service read from a report's state. */
@RunWith(RobolectricTestRunner.class)
public class ReportStateTest {

    @Test
    public void batteryLevelComesFromThePercentInBrackets() {
        assertEquals(15, MainActivity.parseBatteryLevel("GPS定位(15%)"));
        assertEquals(100, MainActivity.parseBatteryLevel("GPS定位(满%)"));
        assertEquals(0, MainActivity.parseBatteryLevel("GPS定位"));
        assertEquals(0, MainActivity.parseBatteryLevel(""));
    }

    @Test
    public void kindOfFixComesFromTheState() {
        assertEquals("WIFI定位", MainActivity.getLocationTypeName("WIFI,GPS(50%)"));
        assertEquals("网络定位", MainActivity.getLocationTypeName("LBS(50%)"));
        assertEquals("GPS定位", MainActivity.getLocationTypeName("GPS(50%)"));
        assertEquals("", MainActivity.getLocationTypeName("(50%)"));
    }
}
