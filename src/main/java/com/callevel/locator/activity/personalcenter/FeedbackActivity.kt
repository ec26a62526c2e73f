/*
 * Provides a feedback screen where the user's trimmed text is sent as a "content" parameter in an
 * HTTP GET request. onCreate inflates the layout, sets the title, then wires the back and submit
 * buttons. The submit listener stores the text and passes it to submitFeedback. A toast reports
 * the outcome, and a successful reply also clears the input box.
 */
package com.callevel.locator.activity.personalcenter

import cz.msebera.android.httpclient.Header
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.callevel.locator.R
import com.callevel.locator.base.BaseActivity
import com.callevel.locator.util.CommonUtils
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.JsonHttpResponseHandler
import com.loopj.android.http.RequestParams
import org.json.JSONObject

class FeedbackActivity : BaseActivity() {
    /**
     * Reused for every submission; each put under "content" replaces the previous value.
     */
    private val params = RequestParams()
    private val client = AsyncHttpClient()
    private var content: String = ""

    /**
     * Left empty; setup happens in onCreate instead.
     */
    override fun initViews(savedInstanceState: Bundle?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        initTitle()
        initListeners()
        initData()
    }

    private fun submitFeedback(content: String) {
        params.put("content", content)
        // The request runs asynchronously, so the handler callbacks fire after this method
        // returns.
        client.get(CommonUtils.buildUrl("http://api.example/api/feedback/save.do"), params, object : JsonHttpResponseHandler() {
            override fun onFailure(statusCode: Int, headers: Array<Header>?, responseString: String?, throwable: Throwable?) {
                // Appends the throwable's text to the message; the status code and body are not
                // shown.
                ToastUtils.showShort("访问网络失败。" + throwable, *arrayOfNulls<kotlin.Any>(0))
            }

            override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: JSONObject?) {
                // Shows the server's "msg" field; optString yields an empty string when it is
                // absent.
                ToastUtils.showShort(response!!.optString("msg"), *arrayOfNulls<kotlin.Any>(0))
                findViewById<EditText>(R.id.feedback_et).setText("")
            }
        })
    }

    private fun initTitle() {
        findViewById<TextView>(R.id.bar_title).text = "用户反馈"
    }

    private fun initData() {

    }

    private fun initListeners() {
        findViewById<ImageView>(R.id.back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        findViewById<Button>(R.id.feedback_submitbt).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                content = findViewById<EditText>(R.id.feedback_et).text.toString().trim()
                submitFeedback(content)

            }
        })
    }
}
