/*
 * Base activity for screens that call the server. A subclass calls request, optionally after
 * setBodyParams, and then receives the parsed JSON in onSuccess or a message in onFailure. The
 * params are built from parallel key and value arrays, and queued body pairs and files are added
 * only to a POST. Each request id goes into pendingRequests when it is sent and leaves it when its
 * callback finishes. The shared CountdownDialog stays up until the last pending request is done.
 */
package com.callevel.locator.base;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.c.a.c.c;
import com.c.a.e.d;
import com.callevel.locator.R;
import com.callevel.locator.dialog.custon.ConfirmDialog;
import com.callevel.locator.dialog.custon.CountdownDialog;
import com.callevel.locator.util.CommonUtils;
import com.callevel.locator.util.SharedInstance;
import com.netlib.core.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetWorkActivity extends BaseActivity {

    /**
     * Set to this in onCreate, so the inner callback and subclasses can pass the activity where
     * one is needed.
     */
    protected NetWorkActivity activity;
    /**
     * 等待框
     */
    private CountdownDialog loadingDialog;
    protected ConfirmDialog dialog;

    /**
     * Replaced from SharedInstance on every request, so it only ever refers to the task of the
     * latest call.
     */
    private com.c.a.a_2 httpTask;
    // 请求队列
    private Vector<Integer> pendingRequests;

    /**
     * Set by setBodyParams and cleared by the next POST that attaches bodyParams; a GET leaves it
     * set for a later POST.
     */
    private boolean hasBodyParams;

    private List<NameValuePair> bodyParams;

    /**
     * Cleared after a POST attaches the files; while set, files must hold at least fileKeys.length
     * entries, because both arrays are read with the same index.
     */
    private boolean hasFiles;

    private String[] fileKeys;
    private File[] files;

    /**
     * 收到http返回结果
     *
     * @param response 返回信息
     */
    protected abstract void onSuccess(JSONObject response, int requestId, boolean refresh);

    /**
     * 获取http请求失败信息
     */
    protected abstract void onFailure(String strMsg, int requestId);

    /**
     * Does nothing by default; called with the upload or download progress of requestId.
     */
    protected void onProgress(long current, long total, boolean isUploading, int requestId) {
    }

    protected void onRequestStart(int requestId) {

    }

    /**
     * Hook that runs after each setContentView, so a subclass can look up views here.
     */
    protected void onContentReady() {

    }

    /**
     * 向服务器发起请求
     *
     * @param keys  请求参数的key
     * @param value 请求参数的value
     */
    public void request(HttpMethod method, String url, String[] keys, String[] value,
                        int requestId) {
        // Sends the request with the loading mask and cache both off.
        request(method, url, keys, value, requestId, false, false);
    }
    public void request(HttpMethod method, String url, String[] keys, String[] value,
                        int requestId,String token) {
        request(method, url, keys, value, requestId, false, false,token);
    }

        /**
         * 向服务器发起请求
         * @param method 请求方法-POST GET HEAD
         * @param keys   参数的key
         * @param value  参数的值

         */
        public void request(HttpMethod method, String url, String[] keys, String[] value,
        int requestId, boolean openMask,boolean openCache) {

        // Keys and values are paired by index, so arrays of different lengths are rejected before
        // anything is queued.
        if (keys.length != value.length)
            throw new IllegalArgumentException(
                    "check your Params key or value length!");
        // Guards calls made before onCreate has created the queue.
        if (pendingRequests == null) {
            pendingRequests = new Vector<>();
        }
        // The id stays here until hideLoading or the failure callback removes it; the number of
        // entries decides when the dialog closes.
        pendingRequests.add(requestId);
        RequestCallback requestCallback = new RequestCallback(requestId, openMask);

        c params = new c();
        for(int i=0;i<keys.length;i++){
            params.b(keys[i],value[i]);
        }

        // Only a POST takes the queued body pairs and files, and clearing the flags stops the next
        // POST from sending them again.
        if(method == HttpMethod.POST) {
            if(hasBodyParams) {
                params.a(bodyParams);
                hasBodyParams = false;
            }
            if(hasFiles) {
                for (int i=0; i<fileKeys.length; i++) {
                    params.a(fileKeys[i],files[i]);
                }
                hasFiles = false;
            }
        }
        SharedInstance.reset();
        httpTask = SharedInstance.getInstance();
        httpTask.b(0L);
        httpTask.a(0L);
        httpTask.a("UTF-8");
        httpTask.a(method, CommonUtils.buildUrl(url), params, requestCallback);
    }

    /**
     * 需要登录的接口,请求内容包含TOKEN
     * 向服务器发起请求
     * @param method 请求类型
     * @param url    地址
     * @param keys   参数的key
     * @param value  参数的value
     * @param requestId 网络请求编号
     * @param openMask 打开遮罩
     * @param openCache 缓存标记，当前未使用
     */
    public void request(HttpMethod method, String url, String[] keys, String[] value,
                        int requestId, boolean openMask, boolean openCache, String token) {

        if (keys.length != value.length)
            throw new IllegalArgumentException("check your Params key or value length!");

        if (pendingRequests == null) {
            pendingRequests = new Vector<Integer>();
        }
        pendingRequests.add(requestId);
        RequestCallback requestCallback = new RequestCallback(requestId, openMask);

        c params = new c();
        for(int i=0;i<keys.length;i++){
            params.b(keys[i],value[i]);
        }

        // 设置token
        if(token != null && !token.equals("")) {
            // The token is added only when it is non-null and non-empty.
            params.a("DOUZI_ACCESS_TOKEN",token);
        }

        if(method == HttpMethod.POST) {
            if(hasBodyParams) {
                params.a(bodyParams);
                hasBodyParams = false;
            }
            if(hasFiles) {
                for (int i=0; i<fileKeys.length; i++) {
                    params.a(fileKeys[i],files[i]);
                }
                hasFiles = false;
            }
        }
        httpTask = SharedInstance.getInstance();
        // Random value from 0 to 9999, combined with d.a(context) before it goes to httpTask.b.
        int seed = new Random().nextInt(10000);
        httpTask.b(d.a(this.context) +seed);
        httpTask.b(0L);
        httpTask.a(0L);
        httpTask.a("UTF-8");
        httpTask.a(method, CommonUtils.buildUrl(url), params, requestCallback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // If the dialog cannot be built, the error is logged and not rethrown, so the activity
        // still starts.
        try {
            loadingDialog = new CountdownDialog(this);
            loadingDialog.setMessage("载入中...");
        } catch (Exception e) {
            Log.e("YSFC", e.getMessage());
        }
        // Starts every new activity with an empty queue.
        pendingRequests = new Vector<Integer>();
        dialog = new ConfirmDialog(activity);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onContentReady();
    }

    /**
     * Keeps each request's id and mask flag, so the shared callbacks can report the right request
     * and decide whether to show the dialog.
     */
    private class RequestCallback extends com.c.a.c.a.d<String> {
        private int requestId;
        private boolean showLoading;

        public RequestCallback(int id, boolean flag) {
            requestId = id;
            showLoading = flag;
        }

        @Override
        public void a() {
            // The dialog appears only for requests sent with openMask true.
            if(showLoading){
                showLoadingDialog();
            }
            com.c.a.e.c.b("请求："+ e());
            NetWorkActivity.this.onRequestStart(requestId);
        }

        @Override
        public void a(long total, long current, boolean isUploading) {
            // The arguments arrive as total, current and are passed to onProgress as current,
            // total.
            NetWorkActivity.this.onProgress(current, total, isUploading, requestId);
        }

        @Override
        public void a(com.c.a.b.b_2 error, String msg) {
            com.c.a.e.c.a(msg,error);
            Resources res =NetWorkActivity.this.context.getResources();
            String str = res.getString(R.string.result_failure);
            NetWorkActivity.this.loadingDialog.dismiss();
            // The cast to Integer makes Vector remove the element equal to this id, not the
            // element at that index.
            NetWorkActivity.this.pendingRequests.remove((Integer) requestId);
            NetWorkActivity.this.onFailure(msg,requestId);
        }

        @Override
        public void a(com.c.a.c.d<String> result) {
            String str = result.a;
            com.c.a.e.c.b("返回:"+str+"statusCode:"+result.d);
            // Updates the queue and dialog before the body is parsed, so a parse failure does not
            // leave the dialog showing.
            hideLoading();
            // Each response header is printed to standard output.
            Header[] ph = result.a();
            if (ph != null){
                for (Header h : ph) {
                    System.out.println(h.getName() + "!!!!!" + h.getValue());
                }
            }
            try
            {
                JSONObject tempJson = new JSONObject(str);
                // Responses from this callback always pass refresh as false.
                NetWorkActivity.this.onSuccess(tempJson,requestId,false);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                // A null body raises no onFailure from this branch.
                if (str != null){
                    NetWorkActivity.this.onFailure(e.getMessage(),requestId);
                }
            }
        }

        /**
         * With ids [3, 5] pending, this removes the entry at index 0 and leaves [5], and the
         * dialog stays up. With one entry left, it closes the dialog if the activity is not
         * finishing and then empties the queue.
         */
        public void hideLoading() {
            if(NetWorkActivity.this.pendingRequests.size() > 1) {
                // The int argument selects removal by position, so the oldest entry goes,
                // whichever request finished.
                NetWorkActivity.this.pendingRequests.remove(0);
            } else {
                if (!NetWorkActivity.this.isFinishing()) {
                    if (NetWorkActivity.this.loadingDialog.isShowing()) {
                        NetWorkActivity.this.loadingDialog.dismiss();
                    }
                }
                NetWorkActivity.this.pendingRequests.clear();
            }
        }

        public void showLoadingDialog() {
            // Skips show when the dialog is already visible or the activity is finishing.
            if (!NetWorkActivity.this.loadingDialog.isShowing()){
                if(!NetWorkActivity.this.isFinishing()) {
                    NetWorkActivity.this.loadingDialog.show();
                }
            }
        }
    }

    /**
     * http post request param bodyParams
     *
     * @param keys
     * @param values
     */
    public void setBodyParams(String[] keys, String[] values) {
        // Body pairs are matched by index, so arrays of different lengths are rejected.
        if (keys.length != values.length) {
            throw new IllegalArgumentException("check your BodyParams key or value length!");
        }
        // Each call replaces the earlier pairs, so only the latest set reaches the next POST.
        bodyParams = new ArrayList<>();
        String temp="body参数：";

        for (int i = 0; i < keys.length; i++) {

            BasicNameValuePair pair = new BasicNameValuePair(keys[i], values[i]);
            temp += (keys[i]+"="+values[i]+"&");
            bodyParams.add(pair);
        }
        // Removes the trailing ampersand: keys {a, b} with values {1, 2} log as "body参数：a=1&b=2".
        // With empty arrays there is no ampersand and the text is left as it is.
        if(temp.lastIndexOf("&")> 0){
            temp =temp.substring(0,temp.length()-1);
        }

        // The next POST sent through request takes these pairs and then clears this flag.
        hasBodyParams = true;
        com.c.a.e.c.b(temp);
    }

}
