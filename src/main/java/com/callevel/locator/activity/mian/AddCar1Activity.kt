/*
 * Collects a name and mobile number from a form, checks both, and saves them as a contact for the
 * device held in AppState.addedDeviceId. It then sends the same contact to that device over the
 * socket channel and closes the screen. onCreate sets the layout, creates the DBAdapter and wires
 * the submit button, and the database is opened only around each insert. The back key is
 * swallowed, so a valid submit is the only way off this screen.
 */
package com.callevel.locator.activity.mian

import android.os.Bundle
import android.view.KeyEvent
import android.widget.Button
import android.widget.EditText
import com.blankj.utilcode.util.ToastUtils
import com.callevel.locator.R
import com.callevel.locator.base.NetWorkActivity
import com.callevel.locator.db.DBAdapter
import com.callevel.locator.entity.ContactBean
import com.callevel.locator.state.AppState
import com.callevel.locator.util.CommonUtils
import com.callevel.locator.util.SendSocketData
import org.json.JSONObject

class AddCar1Activity:NetWorkActivity() {
    private lateinit var dbAdapter:DBAdapter
    private var name = ""
    private var phone = ""
    private var remark = ""
    private fun initDb() {
        dbAdapter = DBAdapter(context)
    }

    /**
     * Both fields are trimmed before checking, so input made only of spaces counts as empty.
     * Checks stop at the first failure with a toast, and nothing is saved.
     */
    private fun setupSubmitButton() = findViewById<Button>(R.id.btSubmit).setOnClickListener {
        name = findViewById<EditText>(R.id.etName).text.toString().trim()
        if (name.isEmpty()) {
            ToastUtils.showShort("称谓不能为空")
            return@setOnClickListener
        }
        phone = findViewById<EditText>(R.id.etPhone1).text.toString().trim()
        if (phone.isEmpty()) {
            ToastUtils.showShort("主号码不能为空")
            return@setOnClickListener
        }
        if (!CommonUtils.isMobileNumber(phone)) {
            ToastUtils.showShort("主号码格式不正确~")
            return@setOnClickListener
        }
        // Device id and user id are read from AppState when the button is pressed. Type 1 and the
        // mark label are fixed for every contact made here.
        val contact = ContactBean().apply {
            deviceId = AppState.addedDeviceId
            type = 1
            mark = "联系人"
            phone = this@AddCar1Activity.phone
            uid = AppState.uid
            name = this@AddCar1Activity.name
        }
        dbAdapter.open()
        // The id returned by insertContact is written back onto the bean before the bean is sent.
        contact.id = dbAdapter.insertContact(contact)
        dbAdapter.close()
        sendContactToDevice(contact)
        finish()
    }

    override fun initViews(savedInstanceState: Bundle?) {

    }

    // Sends the contact to the device as command 7020; unused slots are filled with "X"
    fun sendContactToDevice(bean:ContactBean){
        // Name "Mom" and phone 13800000000 give "Mom,13800000000,X,X,X,X,X,X,X,X", which is ten
        // comma-separated fields.
        val param = "${bean.name},${bean.phone},X,X,X,X,X,X,X,X"
        SendSocketData.getInstance().SendOrder(AppState.addedTerminalId, AppState.addedDeviceName, "7020",
                "<cmd><id>7020</id><param>0</param><param>$param</param><param></param></cmd>")
    }

    override fun onFailure(loadString: String?, flag: Int) {

    }

    override fun onSuccess(result: JSONObject?, what: Int, success: Boolean) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_car1)
        initDb()
        setupSubmitButton()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the back key, and every other key goes to the default handler.
        if(keyCode== KeyEvent.KEYCODE_BACK){
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
