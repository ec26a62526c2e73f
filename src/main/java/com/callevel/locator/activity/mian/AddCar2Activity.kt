/*
 * Lets the user set a head image for the newly added device from the camera or the gallery, and
 * submit a nickname and SIM number for it to a remote vehicle-update endpoint. Submitting checks
 * the form, shows a countdown wait dialog and calls submitCarInfo, which logs in for an exkey when
 * none is held yet. onSuccess feeds the login reply back into submitCarInfo, and on a successful
 * update it posts a MessageEvent and moves on to AddCar1Activity. Image results arrive in
 * onActivityResult, which finds a file path, shows the bitmap, stores the path in preferences per
 * device and posts a HeadChangEvent.
 */
package com.callevel.locator.activity.mian

import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.callevel.locator.R
import com.callevel.locator.base.NetWorkActivity
import com.callevel.locator.dialog.custon.CountdownDialog
import com.callevel.locator.entity.HeadChangEvent
import com.callevel.locator.entity.MessageEvent
import com.callevel.locator.state.AppState
import com.callevel.locator.util.CommonUtils
import com.callevel.locator.view.CircleImageView
import com.netlib.core.http.client.HttpRequest.HttpMethod
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.io.File
import java.io.IOException

class AddCar2Activity : NetWorkActivity() {
    lateinit private var prefs: SharedPreferences
    lateinit private var changeIconDialog: AlertDialog
    lateinit private var params: WindowManager.LayoutParams
    lateinit private var changeIconView: View
    lateinit private var takePhotoButton: Button
    lateinit private var pickPhotoButton: Button
    /**
     * Created in initViews, shown on submit, and dismissed only after a successful update.
     */
    private var waitDialog: CountdownDialog? = null
    /**
     * Holds the camera's target file or the path found for a gallery image. When it is null in
     * onActivityResult, no image is applied.
     */
    private var photoPath: String? = null
    lateinit private var photoUri: Uri
    private var headChanged = false
    /**
     * LOGIN_CODE and UPDATE_CODE tell the HTTP replies apart in onSuccess. CAPTURE and
     * PIC_FROM_LOCATION tell the picker results apart in onActivityResult.
     */
    private val LOGIN_CODE = 1001
    private val UPDATE_CODE = 1002
    private val CAPTURE = 1005
    private val PIC_FROM_LOCATION = 1006

    /**
     * Must run before setupChangeIconDialog and setupListeners, because both use the inflated
     * dialog view and its two buttons. onCreate calls them in that order.
     */
    private fun initViews() {
        prefs = getSharedPreferences("locator", Context.MODE_PRIVATE)
        changeIconView = LayoutInflater.from(this).inflate(R.layout.dialog_change_userinfo, null)
        takePhotoButton = changeIconView.findViewById(R.id.pai)
        pickPhotoButton = changeIconView.findViewById(R.id.xiangce)
        waitDialog = CountdownDialog(context)
    }

    private fun setupChangeIconDialog() {
        changeIconDialog = AlertDialog.Builder(this).setView(changeIconView).create()
        changeIconDialog.window!!.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.dialog_style))
    }

    private fun setupListeners() {
        findViewById<CircleImageView>(R.id.head).setOnClickListener {
            changeIconDialog.show()
            params = changeIconDialog.window!!.attributes
            // Width is 80% of the screen, so a 1080 px screen gives 864 px. The dialog's window
            // attributes are updated after show().
            params.width = (ScreenUtils.getScreenWidth() * 0.8).toInt()
            changeIconDialog.window!!.attributes = params
        }
        takePhotoButton.setOnClickListener {
            openCamera()
            changeIconDialog.dismiss()
        }
        pickPhotoButton.setOnClickListener {
            openGallery()
            changeIconDialog.dismiss()
        }
        findViewById<Button>(R.id.btSubmit).setOnClickListener {
            // Stored in fields, not locals, because onSuccess later reads carName and carPhone to
            // fill the MessageEvent.
            carName = findViewById<EditText>(R.id.etName).text.toString().trim()
            if (carName.isEmpty()) {
                ToastUtils.showShort("昵称不能为空")
                return@setOnClickListener
            }
            // The terminal id is appended after the empty check, so "Car" with terminal id 12
            // becomes "Car12". The suffixed name is what gets sent and posted.
            carName += "${AppState.addedTerminalId}"
            carPhone = findViewById<EditText>(R.id.etPhone1).text.toString().trim()
            if (carPhone.isEmpty()) {
                ToastUtils.showShort("号码不能为空")
                return@setOnClickListener
            }
            if (!CommonUtils.isMobileNumber(carPhone)) {
                ToastUtils.showShort("号码格式不正确~")
                return@setOnClickListener
            }
            waitDialog!!.show()
            submitCarInfo()
        }
    }

    private fun openCamera() {
        photoPath = createPhotoFile()
        if (photoPath != null) {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val path = photoPath!!
            val uri = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                Uri.fromFile(File(path))
            } else {
                FileProvider.getUriForFile(this@AddCar2Activity, "com.callevel.locator.fileProvider", File(path))
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            startActivityForResult(intent, CAPTURE)
            if (photoPath != null) {
                return
            }
        }
        // Reached only when createPhotoFile returned null.
        CommonUtils.showToast(this@AddCar2Activity, "创建文件失败，请打开相关权限")
    }

    private fun openGallery() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        try {
            startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), PIC_FROM_LOCATION)
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(this, "Please install a File Manager.", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Makes the Locator folder under the external storage root if it is missing. It then creates
     * an empty file named by CommonUtils.getPhotoFileName and returns its path, or null if
     * createNewFile throws.
     */
    private fun createPhotoFile(): String? {
        var photoFile: File
        val dir = Environment.getExternalStorageDirectory().toString() + "/Locator/"
        photoFile = File(dir)
        if (!photoFile.exists())
            photoFile.mkdirs()
        val photoname = CommonUtils.getPhotoFileName()
        val picPath = dir + photoname
        photoFile = File(picPath)
        try {
            photoFile.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }

        return picPath
    }

    private fun requestLogin() {
        Log.e("YSF", "${AppState.phone}")
        // Credentials from AppState and fixed serverId and pt values go as GET query parameters.
        // The reply comes back to onSuccess under LOGIN_CODE.
        request(HttpMethod.GET,
                "https://vip4.exlive.cn/synthReports/mobile_to_synth/zdyloginAction_autologin.action",
                arrayOf("puser.userName", "puser.userPwd", "puser.serverId", "pt"),
                arrayOf(AppState.phone, AppState.password, "11442", "1"), LOGIN_CODE, null
        )
    }

    /**
     * Empty until a login reply carries "exkey". After that, later submits go straight to the
     * update.
     */
    private var exKey = ""
    private var carName = ""
    private var carPhone = ""

    // Updates the vehicle record; logs in first when no exkey is held yet
    private fun submitCarInfo() {
        if (!TextUtils.isEmpty(exKey)) {
            // All fields travel as body parameters, because the request itself passes empty query
            // arrays. The clientID and goupListPage values are fixed literals.
            setBodyParams(arrayOf("tableName", "vehicel.id", "vehicel.carName", "vehicel.sim", "exkey",
                    "vehicel.clientID", "goupListPage"),
                    arrayOf("vehicle", "${AppState.addedDeviceId}", carName, carPhone, exKey,
                            185252.toString(), 3430760.toString()))
            request(HttpMethod.POST,
                    "https://vip4.exlive.cn/synthReports/mobile_to_synth/mobileTosynthAction_update.action",
                    arrayOf(), arrayOf(), UPDATE_CODE, null)
        } else {
            requestLogin()
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {

    }

    override fun onFailure(loadString: String?, flag: Int) {

    }

    override fun onSuccess(result: JSONObject?, what: Int, success: Boolean) {
        // A login reply with flag true and an exkey stores the key and retries the submit. Flag
        // true without an exkey does nothing further. Flag false calls requestLogin again only
        // when msg contains the "please log in" text.
        if (what == LOGIN_CODE) {
            if (result!!.optBoolean("flag")) {
                if (result.has("exkey")) {
                    exKey = result.optString("exkey")
                    submitCarInfo()
                }
            } else {
                val msg = result.optString("msg")
                if (msg != null && msg.contains("请登录")) {
                    requestLogin()
                }
            }
        } else if (what == UPDATE_CODE) {
            // The event carries the suffixed name and the phone. This screen finishes before
            // AddCar1Activity starts, so back never returns here.
            if (result!!.optBoolean("flag")) {
                waitDialog!!.dismiss()
                val event = MessageEvent()
                event.name = carName
                event.phone = carPhone
                EventBus.getDefault().post(event)
                finish()
                startActivity(Intent(this@AddCar2Activity, AddCar1Activity::class.java))
            } else {
                // Logs in again if msg asks for it, and shows msg as a toast in every failure
                // case.
                val msg = result.optString("msg")
                if (msg != null && msg.contains("请登录")) {
                    requestLogin()
                }
                ToastUtils.showShort(result.optString("msg"))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            val selectedImage: Uri
            // For a gallery pick, the MediaStore DATA column is queried for a file path. A null
            // cursor falls back to the Uri's path, and an empty cursor leaves photoPath null so
            // nothing is applied. For a camera result, photoPath is still the file made in
            // openCamera.
            if (requestCode == PIC_FROM_LOCATION) {
                try {
                    selectedImage = data!!.getData()!!
                    photoUri = selectedImage
                    // Cleared so that an earlier camera path is not reused if the gallery path
                    // cannot be found.
                    photoPath = null
                    val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                    val cursor = contentResolver
                            .query(selectedImage, filePathColumn, null, null, null)
                    if (cursor == null) {
                        photoPath = selectedImage.path
                    } else if (cursor.moveToFirst()) {
                        photoPath = cursor.getString(cursor
                                .getColumnIndexOrThrow(filePathColumn[0]))
                    }
                    cursor?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            if (photoPath == null) {
                return
            }
            Log.e("图片路径————>", photoPath)

            findViewById<CircleImageView>(R.id.head).setImageBitmap(CommonUtils.loadBitmap(photoPath))
            // The key is made per device, so device id 42 stores under "headpath42".
            prefs.edit().putString("headpath${AppState.addedDeviceId}", photoPath).apply()
            headChanged = true
            EventBus.getDefault().post(HeadChangEvent())
        } else {
            // A cancelled capture leaves the empty file from createPhotoFile, which is deleted
            // here.
            if (requestCode == CAPTURE && photoPath != null) {
                val file = File(photoPath)
                if (file.exists()) {
                    file.delete()
                }
            }
            ToastUtils.showShort("取消获取照片")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_car2)
        initViews()
        setupChangeIconDialog()
        setupListeners()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if(keyCode== KeyEvent.KEYCODE_BACK){
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // For request code 1000, a toast asking to enable the permissions in settings appears when
        // allGranted reports that not all were granted.
        if(requestCode==1000 && !allGranted(grantResults)){
            CommonUtils.showToast(context,"当前未允许相机等权限,请在设置中打开！")
        }
    }
}
