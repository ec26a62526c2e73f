/*
 * Runs as a background service that polls a tracked device's position and battery state, checks
 * both against a selected geofence and battery thresholds, and raises alerts. A sticky EventBus
 * event triggers a one-off refresh, and a RAIL_MONITOR start command starts repeated polling. Each
 * poll logs in for a vKey if needed, then fetches the location and passes it to updateData.
 * updateData publishes a PushUpdateEvent and calls handleBattery; both record alerts in the
 * database and may show a notification, play a sound or vibrate, depending on per-alert flags in
 * the "locator" preferences. A separate companion timer sends a socket heartbeat.
 */
package com.callevel.locator.server

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Vibrator
import androidx.core.app.NotificationManagerCompat
import android.text.TextUtils
import android.widget.Toast
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.blankj.utilcode.util.SPUtils
import com.callevel.locator.Locator_Application
import com.callevel.locator.R
import com.callevel.locator.activity.MainActivity
import com.callevel.locator.db.DBAdapter
import com.callevel.locator.entity.LocatorBean
import com.callevel.locator.entity.PushBean
import com.callevel.locator.entity.PushUpdateEvent
import com.callevel.locator.entity.RefreshLocatorLocationEvent
import com.callevel.locator.entity.WlBean
import com.callevel.locator.state.AppState
import com.callevel.locator.util.CommonUtils
import com.callevel.locator.util.NotificationHelper
import com.callevel.locator.util.SendSocketData
import com.loopj.android.http.JsonHttpResponseHandler
import com.loopj.android.http.RequestParams
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import cz.msebera.android.httpclient.Header
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.util.Date
import java.util.Timer
import java.util.TimerTask

/**
 * 服务端
 *
 */
class MonitorService : Service() {
    private var vibrator: Vibrator? = null
    private var player: MediaPlayer? = null
    private var notificationManager: NotificationManager? = null
    private var bundle: Bundle? = null
    private var notificationHelper: NotificationHelper? = null
    /**
     * Latest device position built in updateData; fenceLatLng is the selected fence centre set in
     * selectWL.
     */
    private var locatorLatLng: LatLng? = null
    private var fenceLatLng: LatLng? = null
    private var fenceLatitude: Double = 0.toDouble()
    private var fenceLongitude: Double = 0.toDouble()
    /**
     * The last fence with choose == 1 found by selectWL; while it is null, updateData skips all
     * geofence checks.
     */
    private var wlBean: WlBean? = null
    /**
     * Straight-line distance in metres from the device to the fence centre, compared against
     * radius, which is also in metres.
     */
    private var distance: Float = 0.toFloat()
    private var radius: Int = 0
    /**
     * Position-polling timer owned by this instance, replaced by startTimer and cancelled in
     * onDestroy; the heartbeat uses Companion.timer instead.
     */
    private var timer: Timer? = null
    private var db: DBAdapter? = null
    private var pushBean: PushBean? = null
    private var requestParams: RequestParams? = null
    private var pushUpdateEvent: PushUpdateEvent? = null
    /**
     * Set when a reading falls in 10–19 and cleared only by a reading above 20, so one low-battery
     * alert fires per episode.
     */
    private var lowPower = false// true表示第一次低电量警报，false表示第一次警报解除后
    private var lat: Double? = 0.0
    private var lng: Double? = 0.0
    private var wlBeanList: List<WlBean> = ArrayList()
    /**
     * Holds the "open"+deviceId, OUTWL, railCheck* and lowPowerCheck* flags that control which
     * alerts fire.
     */
    private val spUtils: SPUtils = SPUtils.getInstance("locator")
    private val client = com.loopj.android.http.AsyncHttpClient()
    private val gson = Gson()
    private var locatorBeanList: List<LocatorBean>? = ArrayList()

    //低电量报警标识
    private var criticalPowerAlerted = false

    /**
     * The service is only started, never bound; any bind attempt throws.
     */
    override fun onBind(intent: Intent): IBinder? {
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun onCreate() {
        super.onCreate()
        // Because onRefreshLocatorLocation is sticky, a RefreshLocatorLocationEvent posted earlier
        // is delivered as soon as the service registers.
        EventBus.getDefault().register(this)
        initService()
        // From Android O on, a started background service must go foreground with a notification
        // on a channel; creating a channel that already exists has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "channel_MiWa_Id",
                "channel_MiWa_Name",
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager!!.createNotificationChannel(channel)
            val notification = Notification.Builder(applicationContext, "channel_MiWa_Id").build()
            // A foreground notification id must be non-zero; Integer.MAX_VALUE is also distinct
            // from startCode and stopCode.
            startForeground(Integer.MAX_VALUE, notification)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        if (timer != null) {
            timer!!.cancel()
        }
        stopAlerts()
    }

    /**
     * The "key" extra carries a ServiceAction. Only PLAY_MUSIC, VIBRATE and RAIL_MONITOR take any
     * action; the other values are accepted and ignored.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        bundle = intent?.extras
        if (bundle != null) {
            val serviceAction = bundle?.getSerializable("key")
            if (serviceAction == ServiceAction.PLAY_MUSIC) {
                playAlarmSound()
            } else if (serviceAction == ServiceAction.VIBRATE) {
                vibrate(1000)
            } else if (serviceAction == ServiceAction.POWER_MONITOR) {
            } else if (serviceAction == ServiceAction.LO_BAT_NOTIFICATION) {
            } else if (serviceAction == ServiceAction.RAIL_NOTIFICATION) {
            } else if (serviceAction == ServiceAction.RAIL_MONITOR) {
                if (notificationManager != null) {
                    notificationManager!!.cancelAll()
                }
                // Clears earlier alerts, then polls immediately and every 15000 ms after that.
                startTimer(15000)
            }
        }

        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * 更新数据（设备经纬度，电量）
     *
     * @params locatorLatitude  设备纬度
     * @params locatorLongitude  设备经度
     * @params batteryStatus  电量状态
     */
    private fun updateData(locatorLatitude: Double, locatorLongitude: Double, batteryStatus: String, gpsTime: Long
                           , address: String
    ) {
        // A fresh event is built on each reading. handleBattery runs before the post, so a battery
        // alert's isUpDate = true is already set when subscribers receive the event.
        pushUpdateEvent = PushUpdateEvent(false)
        pushUpdateEvent?.setLocatorLatitude(locatorLatitude)
        pushUpdateEvent?.locatorLongitude = locatorLongitude
        pushUpdateEvent?.state = batteryStatus
        handleBattery(batteryStatus)
        pushUpdateEvent?.setGpstime(gpsTime)
        pushUpdateEvent?.address=address
        EventBus.getDefault().post(pushUpdateEvent)
        //设置当前设备的经度、纬度
        locatorLatLng = LatLng(
            locatorLatitude,
            locatorLongitude
        )
        //获取与围栏的距离
        distance = AMapUtils.calculateLineDistance(locatorLatLng, fenceLatLng).toFloat()

        if (wlBean == null) {
            return
        }
        // Fence checks run only when the per-device "open" flag is 1. OUTWL stores which side of
        // the fence the device was last seen on, so each crossing alerts once.
        if (spUtils.getInt("open" + AppState.deviceId, 0) == 1) {
            //设备此前在围栏外
            if (spUtils.getBoolean("OUTWL", false)) {
                // Example with radius 500: a reading of 620 while OUTWL is false gives "超出…120米"
                // and sets OUTWL to true. A later reading of 700 stays silent until the distance
                // drops below 500. A distance exactly equal to the radius triggers neither branch.
                if (distance < radius) {
                    // railCheck controls the notification plus stored record, railCheck1 the sound
                    // and railCheck2 the vibration. OUTWL flips only if at least one of them is 1,
                    // otherwise the crossing is seen again on the next poll.
                    if (spUtils.getInt("railCheck", -1) == 1) {
                        showAlert(
                            "设备进入围栏提示！", "设备“" + CommonUtils.formatCarName(AppState.carName)
                                    + "”，进入“" + wlBean?.name + "”围栏", stopCode
                        )
                        // The database is opened just for this insert and closed at once; type 2
                        // marks fence records and type 1 marks battery records.
                        db?.open()
                        pushBean = PushBean()
                        pushBean?.type = 2
                        pushBean?.uid = AppState.uid
                        pushBean?.deviceid = AppState.deviceId
                        pushBean?.wlid = wlBean!!.id
                        pushBean?.title = "设备进入围栏提示！"
                        pushBean?.time = CommonUtils.formatDate(Date())
                        pushBean?.content = ("设备“" + CommonUtils.formatCarName(AppState.carName)
                                + "”，进入“" + (if (wlBean == null) null else wlBean!!.name) + "”围栏")
                        db?.insertPush(pushBean)
                        db?.close()
                        pushUpdateEvent?.isUpDate = true
                        spUtils.put("OUTWL", false)
                    }
                    if (spUtils.getInt("railCheck1", -1) == 1) {
                        playAlarmSound()
                        spUtils.put("OUTWL", false)
                    }
                    if (spUtils.getInt("railCheck2", -1) == 1) {
                        vibrate(1000)
                        spUtils.put("OUTWL", false)
                    }
                }
            } else {
                //设备此前在围栏内
                if (distance > radius) {
                    if (spUtils.getInt("railCheck", -1) == 1) {
                        showAlert(
                            "超出围栏警报！", "设备“" + CommonUtils.formatCarName(AppState.carName)
                                    + "”，超出“" + wlBean?.name
                                    + "”围栏" + (distance.toInt() - radius) + "米", stopCode
                        )
                        db?.open()
                        pushBean = PushBean()
                        pushBean?.type = 2
                        pushBean?.uid = AppState.uid
                        pushBean?.deviceid = AppState.deviceId
                        pushBean?.wlid = wlBean!!.id
                        pushBean?.title = "超出围栏警报！"
                        pushBean?.time = CommonUtils.formatDate(Date())
                        pushBean?.content = ("设备“" + CommonUtils.formatCarName(AppState.carName)
                                + "”，超出“" + (if (wlBean == null) null else wlBean!!.name) + "”围栏"
                                + (distance.toInt() - radius) + "米")
                        db?.insertPush(pushBean)
                        db?.close()
                        pushUpdateEvent?.isUpDate = true
                        spUtils.put("OUTWL", true)
                    }
                    if (spUtils.getInt("railCheck1", -1) == 1) {
                        playAlarmSound()
                        spUtils.put("OUTWL", true)
                    }
                    if (spUtils.getInt("railCheck2", -1) == 1) {
                        vibrate(1000)
                        spUtils.put("OUTWL", true)
                    }
                }
            }
        }
    }


    /**
     * Reloads the chosen fence before fetching a position, so the response is checked against the
     * fence that is current. A false flag does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onRefreshLocatorLocation(event: RefreshLocatorLocationEvent) {
        if (event.flag) {
            selectWL()
            requestLocatorLocation()
        }
    }

    private fun initService() {
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationHelper = NotificationHelper(this)
        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        db = DBAdapter(this)
        // AppState.isFirstLaunch ensures one heartbeat timer per process, even if the service is
        // created again.
        if (AppState.isFirstLaunch) {
            AppState.isFirstLaunch = false
            Companion.timer = Timer()
            // Runs immediately and then every 29000 ms on the timer's own thread, not the main
            // thread.
            Companion.timer?.schedule(object : TimerTask() {
                override fun run() {
                    // Reads the same "locator" preferences file that spUtils wraps.
                    val sp = getSharedPreferences("locator", MODE_PRIVATE)
                    val isLogin = sp.getBoolean("isLogin", false)
                    if (isLogin && Companion.timer != null) {
                        if (AppState.isMapEnabled) {
                            // The heartbeat is sent only when the user is logged in, the map is
                            // enabled and the socket reports a login; otherwise the socket data is
                            // cleared.
                            if (SendSocketData.isLogin) {
                                SendSocketData.getInstance().sendHeartbeat()
                            } else {
                                SendSocketData.getInstance().clearSendSocketData()
                                SendSocketData.getInstance()
                            }
                        }
                    }
                }
            }, 0, 29000)
        }
    }

    private fun stopAlerts() {
        vibrator?.cancel()
        notificationManager?.cancelAll()
    }

    private fun playAlarmSound() {
        try {
            // The previous player is released first, so overlapping alerts never play two sounds
            // at once.
            player?.release()
            player = MediaPlayer.create(this, R.raw.cnwav)
            player!!.setOnPreparedListener { player!!.start() }

            // Each player releases itself when playback ends. Any exception during setup is
            // swallowed, so a failure just means no sound.
            player!!.setOnCompletionListener { it.release() }
        } catch (e: Exception) {
        }
    }

    private fun vibrate(milliseconds: Long) {
        vibrator?.vibrate(milliseconds)
    }

    /**
     * Falls back to a toast and the app-details settings screen when notifications are disabled,
     * so the user can grant the permission.
     */
    private fun showAlert(title: String, messageBody: String, id: Int) {
        val notificationManagerCompat = NotificationManagerCompat.from(this)
        val isEnabled = notificationManagerCompat.areNotificationsEnabled()
        if (isEnabled) {
            notificationHelper!!.showNotification(id, title, messageBody)
        } else {

            Toast.makeText(
                this,
                "当前应用未开启通知权限，无法接收警报信息。请开启  \"应用通知\" 权限用于接收警报信息",
                Toast.LENGTH_LONG
            ).show()

            val intent = Intent()
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            val uri = Uri.fromParts("package", Locator_Application.getInstance().packageName, null)
            intent.data = uri
            // 从Service启动Activity需要新任务栈
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
    }

    /**
     * Uses two bands: 10–19 is low and 0–9 is critical, each with its own once-per-episode flag.
     * Example readings 15, 14, 25, 15 give alerts at the first 15 and the second 15 only. A
     * reading of exactly 20 leaves lowPower unchanged.
     */
    private fun handleBattery(batteryStatus: String) {
        val status = batteryStatus
        val b = MainActivity.parseBatteryLevel(status)
        if (10 <= b && 19 >= b) {
            if (!lowPower) {
                lowPower=true
                if (spUtils.getInt("lowPowerCheck", -1) == 1) {
                    showAlert("设备低电量警报！", "设备“" + CommonUtils.formatCarName(AppState.carName) + "”处于低电量状态，电量剩余:" + b + "%", startCode)
                    db?.open()
                    pushBean = PushBean()
                    pushBean?.type = 1
                    pushBean?.uid = AppState.uid
                    pushBean?.deviceid = AppState.deviceId
                    pushBean?.title = "设备低电量警报！"
                    pushBean?.time = CommonUtils.formatDate(Date())
                    pushBean?.content =
                        "设备“" + CommonUtils.formatCarName(AppState.carName) + "”处于低电量状态，电量剩余:" + b + "%"
                    db?.insertPush(pushBean)
                    db?.close()
                    pushUpdateEvent?.isUpDate = true
                }
                if (spUtils.getInt("lowPowerCheck1", -1) == 1) {
                    playAlarmSound()
                }
                if (spUtils.getInt("lowPowerCheck2", -1) == 1) {
                    vibrate(1000)
                }
            }
        }else if (b > 20) {
            lowPower = false
        }

        // Example sequence 15, 8, 12: 15 sends a low alert and 8 sends a critical alert. 12 resets
        // criticalPowerAlerted but sends no low alert, because lowPower is still true.
        if (0 <= b && 9 >= b) {
            if (AppState.isRefreshing) {
                // While AppState.isRefreshing is set, the critical alert is deferred rather than
                // dropped, because the flag stays false.
                return
            }
            if (!criticalPowerAlerted) {
                criticalPowerAlerted = true
                if (spUtils.getInt("lowPowerCheck", -1) == 1) {
                    showAlert("设备低电量警报！", "设备“" + CommonUtils.formatCarName(AppState.carName) + "”处于低电量状态，电量剩余:" + b + "%", startCode)
                    db?.open()
                    pushBean = PushBean()
                    pushBean?.type = 1
                    pushBean?.uid = AppState.uid
                    pushBean?.deviceid = AppState.deviceId
                    pushBean?.title = "设备低电量警报！"
                    pushBean?.time = CommonUtils.formatDate(Date())
                    pushBean?.content =
                        "设备“" + CommonUtils.formatCarName(AppState.carName) + "”处于低电量状态，电量剩余:" + b + "%"
                    db?.insertPush(pushBean)
                    db?.close()
                    pushUpdateEvent?.isUpDate = true
                }
                if (spUtils.getInt("lowPowerCheck1", -1) == 1) {
                    playAlarmSound()
                }
                if (spUtils.getInt("lowPowerCheck2", -1) == 1) {
                    vibrate(1000)
                }
            }
        } else {
            // Any reading outside 0–9, including the low band, rearms the critical alert.
            criticalPowerAlerted = false
        }
    }

    /**
     * 开启定时刷新设备位置
     *
     * @params delay 每次执行的间隔毫秒数
     */
    private fun startTimer(delay: Long) {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        timer = Timer()
        val task = com.callevel.locator.server.RefreshLocatorTimerTask()
        timer?.schedule(task, 0, delay)
    }

    /**
     * 读取当前选中的围栏
     */
    private fun selectWL() {
        db?.open()
        wlBeanList = db?.getWlDataByUid(AppState.uid, AppState.deviceId)!!
        val mLists = ArrayList<WlBean>()
        for (bean in wlBeanList) {
            if (bean.choose == 1) {
                mLists.add(bean)
            }
        }
        for (bean in mLists) {
            wlBean = bean
        }
        if (wlBean != null) {
            fenceLatitude = wlBean!!.lat//围栏纬度
            fenceLongitude = wlBean!!.lgt//围栏经度
            radius = wlBean!!.radiu
            fenceLatLng = LatLng(fenceLatitude, fenceLongitude)
        }
        db?.close()
    }

    /*获取设备位置，未登录时先登录获取vKey*/
    private fun requestLocatorLocation() {
        if (TextUtils.isEmpty(AppState.vKey)) {
            this.requestParams = RequestParams()
            this.requestParams?.put("version", "1")
            this.requestParams?.put("method", "vLoginSystem")
            this.requestParams?.put("name", AppState.carName)
            this.requestParams?.put("pwd", "PASSWORD_PLACEHOLDER")
            client.post(
                CommonUtils.buildUrl("http://203.0.113.10:89/gpsonline/GPSAPI?"),
                requestParams,
                object : JsonHttpResponseHandler() {
                    override fun onFailure(
                        statusCode: Int,
                        headers: Array<Header>?,
                        responseString: String?,
                        throwable: Throwable?
                    ) {
                    }

                    override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: JSONObject?) {
                        // optBoolean returns false when "success" is missing, so a malformed reply
                        // does not set vKey.
                        if (response!!.optBoolean("success")) {
                            AppState.vKey = response.optString("vKey")
                            requestLocatorLocation()
                        }
                    }
                })
            return
        }
        this.requestParams = RequestParams()
        this.requestParams?.put("version", 1)
        this.requestParams?.put("method", "loadLocation")
        this.requestParams?.put("vid", AppState.deviceId)
        this.requestParams?.put("vKey", AppState.vKey)
        client.get(
            CommonUtils.buildUrl("http://203.0.113.10:89/gpsonline/GPSAPI"),
            requestParams,
            object : JsonHttpResponseHandler() {
                override fun onFailure(
                    statusCode: Int,
                    headers: Array<Header>?,
                    responseString: String?,
                    throwable: Throwable?
                ) {
                }

                override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: JSONObject?) {
                    if (response != null) {
                        // If "locs" is absent, optString gives an empty string, which Gson turns
                        // into null; the null check below handles that case.
                        locatorBeanList = gson.fromJson(response.optString("locs")
                            , object : TypeToken<List<LocatorBean>>() {}
                                .type)
                        if (locatorBeanList != null) {
                            if (locatorBeanList!!.size > 0) {
                                // Only the first location is used, with the raw coordinate plus
                                // its correction offset, for example 30.000 + 0.005 = 30.005.
                                lat = locatorBeanList!![0].lat + locatorBeanList!![0].lat_xz
                                lng = locatorBeanList!![0].lng + locatorBeanList!![0].lng_xz
                                val batteryStatus = locatorBeanList!![0].state
                                val gpsTime= locatorBeanList!![0].recvtime.toLong()
                                val address= locatorBeanList!![0].info
                                updateData(lat!!, lng!!, batteryStatus, gpsTime,address)
                            }
                        }
                    }
                }
            })
    }

    /**
     * 定时刷新设备位置
     */
    private inner class RefreshLocatorTimerTask : TimerTask() {
        /**
         * Runs on the Timer thread at each period set by startTimer.
         */
        override fun run() {
            requestLocatorLocation()
        }
    }

    /**
     * These are the values expected in the "key" extra read by onStartCommand.
     */
    internal enum class ServiceAction {
        RAIL_NOTIFICATION, LO_BAT_NOTIFICATION, PLAY_MUSIC, VIBRATE, POWER_MONITOR
        , RAIL_MONITOR
    }

    companion object {

        private val TAG = "MonitorService"
        /**
         * Passed to showAlert as the notification id: battery alerts use startCode and fence
         * alerts use stopCode.
         */
        val startCode = 0x1001
        val stopCode = 0x1002

        /**
         * Shared by every instance of the service; initService replaces it with the heartbeat
         * timer on first launch.
         */
        var timer: Timer? = Timer()
    }
}
