package com.callevel.locator.activity.personalcenter

import a.a.a.a.e_2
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
import com.e.a.a.a_2
import com.e.a.a.i
import com.e.a.a.q
import com.g.a.f
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import java.util.ArrayList

class MyDeviceActivity : BaseActivity() {
    private var params: q = q()
    private val client: a_2 = a_2()
    private var prefs: SharedPreferences? = null

    private var currentBean: MyDeviceBean? = null
    private var deviceCount: Int = 0
    private val gson: Gson = Gson()
    private val adapter: MyDeviceAdapter = MyDeviceAdapter(this)
    private var deviceInfos: List<DeviceInfo> = listOf<DeviceInfo>()
    private val deviceBeans = ArrayList<MyDeviceBean>()
    private var exkey: String = ""

    override fun initViews(savedInstanceState: Bundle?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_device)
        initTitle()
        initListeners()
        autoLogin()
    }

    // Logs in to the tracking platform; the returned key is then used to load the device list
    private fun autoLogin() {
        params = q()
        params.a("puser.userName", AppState.phone)
        params.a("puser.userPwd", AppState.email)
        params.a("puser.serverId", "YOUR_SERVER_ID")
        params.a("pt", "1")
        client.a("https://vip4.exlive.cn/synthReports/mobile_to_synth/zdyloginAction_autologin.action", params, object : i() {
            override fun a(statusCode: Int, headers: Array<e_2>?, responseString: String?, throwable: Throwable?) {
                ToastUtils.showShort("联网失败或服务器异常" + throwable, *arrayOfNulls<kotlin.Any>(0))
            }

            override fun a(statusCode: Int, headers: Array<e_2>?, response: JSONObject?) {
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
        params = q()
        params.a("tableName", "vehicle")
        params.a("pager.offset", "0")
        params.a("pageSize", "8")
        params.a("ot", "0")
        params.a("exkey", exkey)
        client.a("https://vip4.exlive.cn/synthReports/mobile_to_synth/mobileTosynthAction_find.action", params, object : i() {
            override fun a(statusCode: Int, headers: Array<e_2>?, responseString: String?, throwable: Throwable?) {

                ToastUtils.showShort("联网失败或服务器异常" + throwable, *arrayOfNulls<kotlin.Any>(0))
            }

            override fun a(statusCode: Int, headers: Array<e_2>?, response: JSONObject?) {
                f.a(response.toString())
                if (response!!.optBoolean("flag")) {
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
            currentBean = MyDeviceBean()
            currentBean!!.bean = deviceInfo
            currentBean!!.name = deviceInfo.carName
            currentBean!!.gprs = deviceInfo.gprs
            currentBean!!.headpath = prefs!!.getString("headpath" + deviceInfo.id, "")
            deviceBeans.add(currentBean!!)
        }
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
                val myDeviceBean = parent?.adapter?.getItem(position) as MyDeviceBean
                org.greenrobot.eventbus.c.a().c(FinishMineEvent(true))
                org.greenrobot.eventbus.c.a().c(DeviceSelectChangeEvent(position, myDeviceBean.bean!!))
                finish()
            }
        })
    }
}
