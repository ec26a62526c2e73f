/* Stand-in for AMap navigation's AMapNaviInfo (AMap navi SDK is not served): a type the navigation listener names. */
package com.amap.api.navi.model;

public class AMapNaviInfo {
}
