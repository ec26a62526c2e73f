/* Stand-in for AMap navigation's TrafficFacilityInfo (AMap navi SDK is not served): a type the navigation listener names. */
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
