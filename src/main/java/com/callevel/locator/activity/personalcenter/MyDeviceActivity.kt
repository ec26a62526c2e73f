/*
 * Shows the signed-in user's devices in a list and lets them pick one. onCreate sets the layout,
 * binds the adapter and opens the preferences store in initTitle, wires the click handlers, then
 * starts a chain of two HTTP GETs. autoLogin sends the stored phone and password, and its success
 * handler passes the returned exkey to loadDevices. loadDevices parses the response's "data" array
 * into DeviceInfo objects, and buildBeans wraps each one in a MyDeviceBean before handing the list
 * to the adapter. Tapping a row posts two EventBus events and closes the screen.
 */
package com.callevel.locator.activity.personalcenter

import cz.msebera.android.httpclient.Header
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.callevel.locator.R
import com.callevel.locator.adapter.MyDeviceAdapter
import com.callevel.locator.activity.SerialNumberAddDeviceActivity
import com.callevel.locator.base.BaseActivity
import com.callevel.locator.entity.DeviceInfo
import com.callevel.locator.entity.DeviceSelectChangeEvent
import com.callevel.locator.entity.FinishMineEvent
import com.callevel.locator.entity.MyDeviceBean
import com.callevel.locator.state.AppState
import com.callevel.locator.util.CommonUtils
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.JsonHttpResponseHandler
import com.loopj.android.http.RequestParams
import com.orhanobut.logger.Logger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import java.util.ArrayList

class MyDeviceActivity : BaseActivity() {
    /**
     * Replaced with a fresh RequestParams before each request, so the login fields are not sent
     * again with the device query.
     */
    private var params: RequestParams = RequestParams()
    private val client: AsyncHttpClient = AsyncHttpClient()
    private var prefs: SharedPreferences? = null

    private var currentBean: MyDeviceBean? = null
    /**
     * Holds the size of the last parsed device list; buildBeans compares the bean list against it
     * before it updates the adapter.
     */
    private var deviceCount: Int = 0
    private val gson: Gson = Gson()
    private val adapter: MyDeviceAdapter = MyDeviceAdapter(this)
    private var deviceInfos: List<DeviceInfo> = listOf<DeviceInfo>()
    private val deviceBeans = ArrayList<MyDeviceBean>()
    /**
     * Holds the key returned by a successful login; loadDevices sends it as the "exkey" parameter.
     */
    private var exkey: String = ""

    override fun initViews(savedInstanceState: Bundle?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_device)
        initTitle()
        // initTitle runs before the requests start because buildBeans reads prefs through a
        // non-null assertion.
        initListeners()
        autoLogin()
    }

    // Logs in to the tracking platform; the returned key is then used to load the device list
    private fun autoLogin() {
        // The login response is judged by its "flag" boolean; when it is false, the "msg" text is
        // shown as a toast and no device load starts.
        params = RequestParams()
        params.put("puser.userName", AppState.phone)
        params.put("puser.userPwd", AppState.password)
        params.put("puser.serverId", "YOUR_SERVER_ID")
        params.put("pt", "1")
        client.get(CommonUtils.buildUrl("https://vip4.exlive.cn/synthReports/mobile_to_synth/zdyloginAction_autologin.action"), params, object : JsonHttpResponseHandler() {
            override fun onFailure(statusCode: Int, headers: Array<Header>?, responseString: String?, throwable: Throwable?) {
                ToastUtils.showShort("联网失败或服务器异常" + throwable, *arrayOfNulls<kotlin.Any>(0))
            }

            override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: JSONObject?) {
                if (response!!.optBoolean("flag")) {
                    exkey = response.optString("exkey")
                    loadDevices(exkey)
                } else {
                    ToastUtils.showShort(response.optString("msg"), *arrayOfNulls<kotlin.Any>(0))
                }
            }
        })
    }

    private fun loadDevices(exkey: String) {
        params = RequestParams()
        params.put("tableName", "vehicle")
        // Asks for the "vehicle" table starting at offset 0 with a page size of 8, so only that
        // first page is requested.
        params.put("pager.offset", "0")
        params.put("pageSize", "8")
        params.put("ot", "0")
        params.put("exkey", exkey)
        client.get(CommonUtils.buildUrl("https://vip4.exlive.cn/synthReports/mobile_to_synth/mobileTosynthAction_find.action"), params, object : JsonHttpResponseHandler() {
            override fun onFailure(statusCode: Int, headers: Array<Header>?, responseString: String?, throwable: Throwable?) {

                ToastUtils.showShort("联网失败或服务器异常" + throwable, *arrayOfNulls<kotlin.Any>(0))
            }

            override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: JSONObject?) {
                Logger.d(response.toString())
                if (response!!.optBoolean("flag")) {
                    // The anonymous TypeToken subclass keeps the generic List<DeviceInfo> type at
                    // runtime, so Gson builds DeviceInfo elements rather than plain maps.
                    deviceInfos = gson.fromJson<List<DeviceInfo>>(response.optString("data"), object : TypeToken<List<DeviceInfo>>() {

                    }.getType())
                    deviceCount = deviceInfos.size
                    buildBeans(deviceInfos)
                } else {
                    ToastUtils.showShort(response.optString("msg"), *arrayOfNulls<kotlin.Any>(0))
                }


            }

        })
    }


    private fun buildBeans(deviceInfos: List<DeviceInfo>) {
        for (deviceInfo in deviceInfos) {
            // Each device gets a new bean that keeps the full DeviceInfo, because the click
            // handler later posts that DeviceInfo.
            currentBean = MyDeviceBean()
            currentBean!!.bean = deviceInfo
            currentBean!!.name = deviceInfo.carName
            currentBean!!.gprs = deviceInfo.gprs
            // The head image path is stored per device under the key "headpath" plus the device
            // id, and falls back to the default when no entry exists.
            currentBean!!.headpath = prefs!!.getString("headpath" + deviceInfo.id, "")
            deviceBeans.add(currentBean!!)
        }
        // The adapter gets the list only when its size equals deviceCount. For example, with 3
        // parsed devices and deviceBeans starting empty, the loop adds 3 beans, 3 == 3 holds, and
        // setItems runs.
        if (deviceBeans.size == deviceCount) {
            adapter.setItems(deviceBeans)
        }
    }


    private fun initTitle() {
        findViewById<TextView>(R.id.barTitle).setText("我的设备")
        findViewById<ListView>(R.id.myDevice_lv).setAdapter(adapter)
        prefs = getSharedPreferences("locator", Context.MODE_PRIVATE)
    }

    private fun initListeners() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        findViewById<ImageView>(R.id.ivAdd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(Intent(this@MyDeviceActivity, SerialNumberAddDeviceActivity::class.java))
            }
        })

        findViewById<ListView>(R.id.myDevice_lv).setOnItemClickListener(object : AdapterView.OnItemClickListener {


            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The clicked item is cast to MyDeviceBean, the type buildBeans gives the adapter.
                val myDeviceBean = parent?.adapter?.getItem(position) as MyDeviceBean
                // FinishMineEvent is posted before the selection event, which carries the row
                // position and the DeviceInfo behind that row. The screen then finishes.
                org.greenrobot.eventbus.EventBus.getDefault().post(FinishMineEvent(true))
                org.greenrobot.eventbus.EventBus.getDefault().post(DeviceSelectChangeEvent(position, myDeviceBean.bean!!))
                finish()
            }
        })
    }
}
