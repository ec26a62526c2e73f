/*
 * Static fields shared across the whole app that hold the logged-in user, the current device,
 * device-adding results, state flags and screen size. Any class can read or change them, and they
 * go back to these starting values whenever the process starts again.
 */
package com.callevel.locator.state;

import com.callevel.locator.entity.DeviceSelectChangeEvent;

/**
 * 应用的一些全局变量，如果应用被销毁，则每个变量会被重新赋值
 */
public class AppState {

    // 用户个人信息
    public static String selectedCarName = "";   //所选设备的名称
    public static String userId = "";  //用户id
    public static String userKey = "";  //用户ukey
    public static String exkey = "";  //平台登录后的exkey
    public static String phone = "";  //用户电话
    public static String password = "";  //用户密码
    public static int uid;  //用户uid
    public static int deviceId;   //当前设备id

    public static String carName = "";  //当前设备名称
    public static String terminalId = "";    //当前设备终端号
    public static String vKey = "";   //当前设备vKey


    public static DeviceSelectChangeEvent selectedDeviceEvent;

    public static boolean isLoggedIn = false; // 当前已经是未登录状态
    public static boolean isRefreshing = false; //正在刷新
    public static boolean isLoaded = false;
    public static boolean isFirstLaunch = true;
    /**
     * Stays 0 until a device-adding flow sets it.
     */
    public static int addedDeviceId = 0;

    public static String addedDeviceName = "";
    public static String addedTerminalId = "";
    public static boolean isMapEnabled = true;
    /**
     * Both dimensions are 0 until some code assigns them.
     */
    public static int screenHeight;
    public static int screenWidth;

}
