package com.callevel.locator.state;

import com.callevel.locator.entity.DeviceSelectChangeEvent;

/**
 * 应用的一些全局变量，如果应用被销毁，则每个变量会被重新赋值
 */
public class AppState {

    // 用户个人信息
    public static String token = "";   //用户登录令牌
    public static String userId = "";  //用户id
    public static String userName = "";  //用户名
    public static String password = "";  //用户密码
    public static String phone = "";  //用户电话
    public static String email = "";  //用户邮箱
    public static int pageIndex;  //当前显示页
    public static int pageSize;   //每页显示项目

    public static String address = "";  //用户地址
    public static String city = "";    //用户位置-市
    public static String province = "";   //用户位置-省


    public static DeviceSelectChangeEvent selectedDeviceEvent;

    public static boolean isLoggedIn = false; // 当前已经是未登录状态
    public static boolean isRefreshing = false; //正在刷新
    public static boolean isLoaded = false;
    public static boolean isFirstLaunch = true;
    public static int selectedPosition = 0;

    public static String mapKey = "";
    public static String lastLocation = "";
    public static boolean isMapEnabled = true;
    public static int screenHeight;
    public static int screenWidth;

}
