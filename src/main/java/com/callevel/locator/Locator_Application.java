package com.callevel.locator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.callevel.locator.server.MonitorService;
import com.callevel.locator.state.AppState;
import com.callevel.locator.util.CrashHandler;
import com.callevel.locator.util.SendSocketData;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class Locator_Application extends MultiDexApplication {
    //单例模式获取运用
    private static Locator_Application instance;
    private List<Activity> activities = new ArrayList<>();
    
    public static Locator_Application getInstance() {
        return instance;
    }
    
    public void addActivity(Activity activity) { // 把activity加入到集合
        try {
            synchronized (this) {
                if (!activities.contains(activity)) {
                    activities.add(activity);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    @Override
    protected void attachBaseContext(Context paramContext) {
        super.attachBaseContext(paramContext);
        MultiDex.install(this);
    }
    
    public Activity finishAllActivities() {// 关闭所有的activity
        synchronized (this) {
            if (null != activities && activities.size() > 0) {
                for (Activity activity : activities) {
                    activity.finish();
                }
            }
        }
        return null;
    }
    
    public void removeActivity(Activity activity) {
        synchronized (this) {
            if (!activities.isEmpty()) {// 如果队列中存在就移除
                if (this.activities.contains(activity)) {
                    this.activities.remove(activity);// 将activity从队列中移除
                }
            }
        }
        System.gc();
        
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        instance = this;
        CrashHandler crashHandler = CrashHandler.getInstance(); // 开始全局异常捕获
        crashHandler.init(this); // 初始化异常捕获处理器类实例
        
        Logger.addLogAdapter(new AndroidLogAdapter());
        
        //初始化工具类
        Utils.init(this);
        // 设置吐司文字的颜色为黑色
        ToastUtils.getDefaultMaker().setTextColor(0xFF000000);
        
        monitorIntent = new Intent(this, MonitorService.class);
        monitorExtras = new Bundle();
        monitorExtras.putSerializable("key", MonitorService.ServiceAction.RAIL_MONITOR);
        monitorIntent.putExtras(monitorExtras);
    
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

			@Override
			public void onActivityStarted(Activity activity) {
                activeCount++;
                if (activeCount == 1){ //为1时表示app由后台切换到前台
                    Log.e("Socket", "\u5e94\u7528\u4ece\u540e\u53f0\u56de\u5230\u4e86\u524d\u53f0");
                    SharedPreferences sharedPreferences = Locator_Application.this.getSharedPreferences("locator", Context.MODE_PRIVATE);
                    boolean isLogin = sharedPreferences.getBoolean("isLogin",false);
                    if(isLogin) {
                        SendSocketData.getInstance().clearSendSocketData();
                        SendSocketData.getInstance();
                    }
                }
            }

			@Override
			public void onActivityResumed(Activity activity) {
				
			}

			@Override
			public void onActivityPaused(Activity activity) {
				
			}

			@Override
			public void onActivityStopped(Activity activity) {
                activeCount--;
                Log.i("onActivityStopped", activeCount + "");
                if (activeCount == 0) {//app由前台切换到了后台
                    Log.e("Socket", "\u5e94\u7528\u4ece\u4ece\u524d\u53f0\u56de\u5230\u4e86\u540e\u53f0");
                    SharedPreferences sharedPreferences = Locator_Application.this.getSharedPreferences("locator", Context.MODE_PRIVATE);
                    boolean isLogin = sharedPreferences.getBoolean("isLogin",false);
                    if(isLogin) {
                        SendSocketData.getInstance().SendOrder(AppState.terminalId, AppState.carName, "7504", "<cmd><id>7504</id><param>5</param><param></param></cmd>");
                    }
                    
                }
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				
			}
		});
	}

    private Bundle monitorExtras;
	private int activeCount;
	private Intent monitorIntent;

}
