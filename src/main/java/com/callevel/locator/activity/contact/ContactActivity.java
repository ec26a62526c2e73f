/*
 * Shows the phone book stored for the selected vehicle, lets the user add, edit or delete entries
 * typed as white list (1) or guardian (2), and pushes the list to the device. onCreate sets up the
 * views and starts fetchData, which either queries the vehicle table directly or logs in first;
 * onSuccess then routes each response by its request code. The shared state is contactString, the
 * serialized entry list: add, edit and delete rewrite it and POST it with the vehicle record. A
 * successful update reloads the list, and every reload after the first sends it to the terminal as
 * a socket command. A request that needs a session key (AppState.exkey) falls back to the
 * auto-login request when the key is empty.
 */
package com.callevel.locator.activity.contact;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.callevel.locator.R;
import com.callevel.locator.adapter.ContactAdapter;
import com.callevel.locator.base.NetWorkActivity;
import com.callevel.locator.dialog.custon.CountdownDialog;
import com.callevel.locator.entity.ContactBean;
import com.callevel.locator.entity.DeviceInfo;
import com.callevel.locator.state.AppState;
import com.callevel.locator.swipemenulistview.SwipeMenu;
import com.callevel.locator.swipemenulistview.SwipeMenuCreator;
import com.callevel.locator.swipemenulistview.SwipeMenuItem;
import com.callevel.locator.swipemenulistview.SwipeMenuListView;
import com.callevel.locator.util.CommonUtils;
import com.callevel.locator.util.SendSocketData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netlib.core.http.client.HttpRequest.HttpMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Description:通讯录界面
 */

public class ContactActivity extends NetWorkActivity implements View.OnClickListener{

    /**
     * Tab containers; onClick maps them to selectList indexes 0 (all), 1 (white list) and 2
     * (guardian).
     */
    private LinearLayout allLayout;
    private LinearLayout whiteLayout;
    private LinearLayout jhrLayout;
    //当前选择的标签
    private int tabIndex;
    private SwipeMenuListView listView;
    private CountdownDialog loadingDialog;
    private TextView carNameText;
    private View allIndicator,whiteIndicator,jhrIndicator;
    private TextView allTabText,whiteTabText,jhrTabText;
    private TextView hintText;
    /**
     * fetchData recreates these lists on every load and onSuccess fills them; allContacts holds
     * every parsed entry, the other two only entries of type 1 or 2.
     */
    private ArrayList<ContactBean> allContacts;
    private ArrayList<ContactBean> whiteContacts;
    private ArrayList<ContactBean> jhrContacts;
    private ContactAdapter contactAdapter;
    private ImageView back, addButton;
    private TextView titleText;
    /**
     * Entry picked through the swipe Edit button; when an edit is saved, onClick finds it in
     * contactString by matching both name and phone.
     */
    private ContactBean curContact;
    //首次进入控制指令的发送
    private boolean firstLoad = true;

    /**
     * Serialized entries as read from the device's sccj field: each is "name,phone,type" followed
     * by "@", e.g. "A,111,1@B,222,2@"; it is sent back unchanged in form as the sccj body
     * parameter on every update.
     */
    private String contactString = "";
    /**
     * Read from the "deviceid" intent extra, 0 when absent, and copied into every parsed
     * ContactBean.
     */
    private int deviceId;
    /**
     * Set by showEditDialog; on save it chooses between appending a new entry and replacing the
     * entry that matches curContact.
     */
    private boolean isAdd = false;
    /**
     * From the "terminalid" intent extra; used as the target of the socket command in
     * sendContactsToDevice.
     */
    private String terminalId;
    /**
     * Built once by initEditDialog and reused for both add and edit.
     */
    private Dialog popwindow;
    private TextView title;
    private EditText etname;
    private EditText etmark;
    private EditText etphone;
    private LinearLayout ll1,ll2;
    private ImageView iv1,iv2;
    //勾选的名单类型：1 白名单，2 监护人
    private int contactType = 1;
    private Button sure,cancel;
    /**
     * Set only by a list response, to the vehicle whose car name equals AppState.selectedCarName;
     * its id, name, SIM and client id go into every update POST.
     */
    private DeviceInfo device;
    private ArrayList<DeviceInfo> devices;

    //正在编辑的通讯录的下标
    private int position;

    //免登录
    private final int loginRequest = 1000;
    //查询车辆信息（含通讯录）
    private final int listRequest = 1001;
    //更新通讯录
    private final int updateRequest = 1002;

    /**
     * Loads the vehicle rows for the session key; the response comes back to onSuccess under
     * listRequest.
     */
    private void queryContacts(String exKey) {
        String url = "http://vip4.exlive.cn/synthReports/mobile_to_synth/mobileTosynthAction_find.action";
        url = CommonUtils.buildUrl(url);
        // Sends a page size of 1000 and an offset of 0, so one response carries every row the
        // server returns for that page.
        request(HttpMethod.PUT, url,
                new String[]{"tableName", "exkey", "pageSize", "pager.offset"}, new String[]{"vehicle", exKey, "1000", "0"}, listRequest, null);
    }

    /**
     * 填充通讯录少的位数 用 X 占位补齐
     */
    private String fillPhoneNum(String phoneString, int number) {
        // number is the count of empty slots out of five. Each empty slot adds two "X" fields, so
        // for 0 to 5 the result has ten fields; e.g. one contact "A,111" with number 4 gets eight
        // X fields appended.
        switch (number) {
            //添加的是第五个联系人
            case 0:
            // Case 0 means all five slots are filled. Case 5 is reached only when there are no
            // contacts, where the caller already built ten X fields, so it is returned unchanged.
            case 5:
                return phoneString;
            case 1:
                phoneString = phoneString + "," + "X" + "," + "X";
                return phoneString;
            case 2:
                phoneString = phoneString + "," + "X" + "," + "X" + "," + "X" + "," + "X";
                return phoneString;

            case 3:
                phoneString = phoneString + "," + "X" + "," + "X" + "," + "X" + "," + "X" + "," + "X" + "," + "X";
                return phoneString;

            case 4:
                phoneString = phoneString + "," + "X" + "," + "X" + "," + "X" + "," + "X" + "," + "X" + "," + "X" + "," + "X" + "," + "X";
                return phoneString;
            // Any number outside 0 to 5, such as a negative one from more than five contacts,
            // yields an empty string.
            default:
                return "";

        }

    }

    //显示编辑通讯录弹框
    private void showEditDialog(boolean b) {
        // Stored so the dialog's save branch in onClick knows whether to add or replace.
        isAdd = b;
        if (isAdd) {
            title.setText("添加通讯录名单");
        } else {
            title.setText("编辑通讯录");
            // Edit mode preloads the fields from curContact. Any type other than 1 is treated as
            // guardian, so contactType is always 1 or 2 afterwards.
            etmark.setText(TextUtils.isEmpty(curContact.getMark()) ? "" : curContact.getMark());
            etname.setText(curContact.getName());
            etphone.setText(curContact.getPhone());
            contactType = curContact.getType() == 1 ? 1 : 2;
            if (curContact.getType()==1){
                iv1.setImageResource(R.mipmap.selected_box);
                iv2.setImageResource(R.mipmap.not__selected___box__);
            }else {
                iv2.setImageResource(R.mipmap.selected_box);
                iv1.setImageResource(R.mipmap.not__selected___box__);
            }
        }
        popwindow.show();
    }

    //选择名单
    private void selectList(int i) {
        // The tab highlight is updated even before the first list response; the list itself is
        // swapped only once onSuccess has created the adapter.
        this.tabIndex = i;
        updateTabs();
        if (contactAdapter == null) {
            return;
        }
        // Only the all tab passes true as the adapter's second argument.
        switch (tabIndex) {
            case 0:
                contactAdapter.setContacts(allContacts,true);
                break;
            case 1:
                contactAdapter.setContacts(whiteContacts,false);
                break;
            case 2:
                contactAdapter.setContacts(jhrContacts,false);
                break;
        }
    }

    /**
     * Every row gets two swipe buttons; the order they are added in decides the index the click
     * listener sees.
     */
    private void initSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem editItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                editItem.setBackground(new ColorDrawable(Color.parseColor("#3fa0dc")));
                // set item width
                editItem.setWidth(CommonUtils.dpToPx(ContactActivity.this, 60F));
                //set item text
                editItem.setTitle("编辑");
                editItem.setTitleSize(16);
                //set item text color
                editItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(editItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#bd322b")));
                // set item width
                deleteItem.setWidth(CommonUtils.dpToPx(ContactActivity.this, 60F));
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(16);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);
        //侧滑点击事件
        SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the first item added (edit), 1 the second (delete).
                switch (index) {
                    case 0:
                        // 编辑
                        curContact = contactAdapter.getContact(position);
                        ContactActivity.this.position = position;
                        showEditDialog(false);
                        break;
                    case 1:
                        // 删除
                        StringBuilder stringBuilder=new StringBuilder();
                        ContactBean deleted = contactAdapter.getContact(position);
                        // Keeps every entry except those whose name and phone both equal the
                        // deleted one, then writes each survivor back with a trailing "@" so the
                        // format stays the same. A string without "@" is left as it is.
                        if (contactString.contains("@")){
                            String s[]=contactString.split("@");
                            ArrayList<String> arrayList=new ArrayList<>();
                            arrayList.addAll(Arrays.asList(s));
                            for (int i=0;i<arrayList.size();i++){
                                String ss[]=arrayList.get(i).split(",");
                                if (deleted.getName().equals(ss[0])&&deleted.getPhone().equals(ss[1])){
                                    arrayList.remove(i);
                                }
                            }
                            for (int i=0;i<arrayList.size();i++){
                                stringBuilder.append(arrayList.get(i));
                                stringBuilder.append("@");
                            }
                            contactString=stringBuilder.toString();
                        }
                        // With no session key only the auto-login is sent. Its success handler
                        // loads the contacts; it does not send this update.
                        if (TextUtils.isEmpty(AppState.exkey)) {
                            request(HttpMethod.GET, "http://vip4.exlive.cn/synthReports/mobile_to_synth/zdyloginAction_autologin.action",
                                    new String[]{"puser.userName", "puser.userPwd", "puser.serverId", "pt"},
                                    new String[]{AppState.phone, AppState.password, "11442", "1"}, loginRequest);
                        } else {
                            // The whole vehicle record is sent again with the new sccj value;
                            // device must already have been set by a list response.
                            setBodyParams(new String[]{
                                    "tableName", "vehicel.id", "vehicel.carName", "vehicel.sim",
                                    "exkey", "sccj", "vehicel.clientID", "goupListPage"},
                                    new String[]{"vehicle", device.getId() + "", device.getCarName(), device.getSim(),
                                            AppState.exkey, contactString, device.getClientID() + "", "3430760"}
                            );

                            request(HttpMethod.POST, "http://vip4.exlive.cn/synthReports/mobile_to_synth/mobileTosynthAction_update.action", new String[]{}, new String[]{}, updateRequest, null);

                        }
                        // Closed by the listRequest success handler once the reload that follows a
                        // successful update arrives.
                        loadingDialog.show();
                        break;
                }
                return false;
            }
        };
        listView.setOnMenuItemClickListener(onMenuItemClickListener);
    }


    /**
     * Builds the add/edit dialog once. Its buttons and check rows all route to onClick, so this
     * must run before showEditDialog is first called.
     */
    private void initEditDialog() {
        //设置dialog界面
        popwindow = new Dialog(this);
        View addcontact = getLayoutInflater().inflate(R.layout.addcontactpop, null);
        title = addcontact.findViewById(R.id.tvTitle);
        etname = addcontact.findViewById(R.id.etName);
        etmark= addcontact.findViewById(R.id.etMark);
        etphone = addcontact.findViewById(R.id.etPhone);
        ll1= addcontact.findViewById(R.id.ll1);
        ll2= addcontact.findViewById(R.id.ll2);
        iv1= addcontact.findViewById(R.id.iv1);
        iv2= addcontact.findViewById(R.id.iv2);
        sure = addcontact.findViewById(R.id.dialog_comit);
        cancel = addcontact.findViewById(R.id.dialog_cancel);
        sure.setOnClickListener(this);
        cancel.setOnClickListener(this);
        iv1.setOnClickListener(this);
        iv2.setOnClickListener(this);
        ll1.setOnClickListener(this);
        ll2.setOnClickListener(this);
        popwindow.setContentView(addcontact);
        Window window = popwindow.getWindow();
        window.setGravity(Gravity.BOTTOM);//设置弹出位置
        // Full screen width, with height taken from the content, at the bottom of the screen.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.drawable.shape_dialog);
    }

    /**
     * Left empty; onCreate does the view setup through setupViews.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
    }

    /**
     * Finds the title bar, list and tab views and starts the first load through fetchData. The
     * loading dialog shown here stays up until a successful list response dismisses it.
     */
    private void setupViews() {
        titleText = findViewById(R.id.bar_title);
        back = findViewById(R.id.back);
        addButton = findViewById(R.id.ivright);
        addButton.setVisibility(View.VISIBLE);
        carNameText= findViewById(R.id.name);
        carNameText.setText(CommonUtils.formatCarName(AppState.selectedCarName));
        listView= findViewById(R.id.lv);
        titleText.setText("通讯录");
        hintText = findViewById(R.id.contact_hint);
        fetchData();
        allLayout = findViewById(R.id.llAll);
        whiteLayout = findViewById(R.id.llWhite);
        jhrLayout = findViewById(R.id.llJhr);
        allIndicator = findViewById(R.id.v1);
        whiteIndicator = findViewById(R.id.v2);
        jhrIndicator = findViewById(R.id.v3);
        allTabText = findViewById(R.id.tv1);
        whiteTabText = findViewById(R.id.tv2);
        jhrTabText = findViewById(R.id.tv3);

        loadingDialog=new CountdownDialog(this);
        loadingDialog.show();

    }

    /**
     * Colours the selected tab's label and shows only its indicator; the other two are greyed and
     * their indicators removed from layout.
     */
    private void updateTabs() {
        allTabText.setTextColor(Color.parseColor(tabIndex==0?"#3fa0dc":"#666666"));
        allIndicator.setVisibility(tabIndex==0?View.VISIBLE:View.GONE);

        whiteTabText.setTextColor(Color.parseColor(tabIndex==1?"#3fa0dc":"#666666"));
        whiteIndicator.setVisibility(tabIndex==1?View.VISIBLE:View.GONE);

        jhrTabText.setTextColor(Color.parseColor(tabIndex==2?"#3fa0dc":"#666666"));
        jhrIndicator.setVisibility(tabIndex==2?View.VISIBLE:View.GONE);
    }

    /**
     * Resets the three lists so a reload replaces the previous entries instead of adding to them.
     * With a session key it queries at once; otherwise it logs in, and the login response then
     * calls queryContacts.
     */
    private void fetchData() {
        allContacts = new ArrayList<>();
        whiteContacts = new ArrayList<>();
        jhrContacts = new ArrayList<>();
        if (!TextUtils.isEmpty(AppState.exkey)) {
            queryContacts(AppState.exkey);
        } else {
            request(HttpMethod.GET, "http://vip4.exlive.cn/synthReports/mobile_to_synth/zdyloginAction_autologin.action",
                    new String[]{"puser.userName", "puser.userPwd", "puser.serverId", "pt"},
                    new String[]{AppState.phone, AppState.password, "11442", "1"}, loginRequest);
        }

    }



    /**
     * Routes the title bar and tab clicks to onClick; the views must already have been found by
     * setupViews.
     */
    private void bindClicks() {
        back.setOnClickListener(this);
        addButton.setOnClickListener(this);
        allLayout.setOnClickListener(this);
        whiteLayout.setOnClickListener(this);
        jhrLayout.setOnClickListener(this);
    }

    /**
     * Builds the five-slot contact parameter and sends it over the socket. E.g. contacts A,111 and
     * B,222 give "A,111,B,222" plus six X fields from fillPhoneNum(…, 3).
     */
    private void sendContactsToDevice() {
        // 发送通讯录
        String contact = "";

        // With no contacts the parameter is ten X fields; fillPhoneNum(…, 5) then returns it
        // unchanged.
        if (allContacts.size() == 0) {
            contact = "X,X,X,X,X,X,X,X,X,X";
        }

        for (int i = 0; i < allContacts.size(); i++) {
            ContactBean contactBean = allContacts.get(i);

            try {
                // Names are URL-encoded as UTF-8 and phones appended as they are; the type is not
                // sent. If encoding throws, contact keeps its previous value for that entry.
                if (i == 0) {
                    contact = URLEncoder.encode(contactBean.getName(), "UTF-8") + "," + contactBean.getPhone();
                } else {
                    contact = contact + "," + URLEncoder.encode(contactBean.getName(), "UTF-8") + "," + contactBean.getPhone();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // 共5个联系人位置，不足的用 X 补齐
        contact = fillPhoneNum(contact, 5 - allContacts.size());
        // The command carries id 7020 and three params: 0, the padded contact list, and an empty
        // one.
        String sendData = "<cmd>" + "<id>" + "7020" + "</id>";
        sendData += "<param>" + 0 + "</param>";
        sendData += "<param>" + contact + "</param>";
        sendData += "<param>" + "" + "</param>";
        sendData += "</cmd>";
        SendSocketData.getInstance().SendOrder(terminalId, AppState.selectedCarName, "7020", sendData);
    }

    //<editor-fold desc="数据解析">
    @Override
    protected void onSuccess(JSONObject object, int requestCode, boolean isFromCache) {
        // Dispatches on the request code given when the request was issued: list load, auto-login
        // or update.
        if (requestCode == listRequest) {
            if (object.optBoolean("flag")) {
                String data = object.optString("data");
                // The "data" field is a JSON array parsed by Gson into DeviceInfo objects.
                devices = new Gson().fromJson(data, new TypeToken<List<DeviceInfo>>() {
                }.getType());
                for (DeviceInfo deviceInfo : devices) {
                    if (deviceInfo.getCarName().equals(AppState.selectedCarName)) {
                        device = deviceInfo;
                        contactString=deviceInfo.getSccj();
                        Logger.d(contactString + "");
                        // Entries are split on "@" and fields on ","; a third field is parsed as
                        // the type when present. Types other than 1 or 2 appear only in
                        // allContacts.
                        if (contactString.contains("@")){
                            String s[]=contactString.split("@");
                            for (int j=0;j<s.length;j++){
                                String ss[]=s[j].split(",");
                                ContactBean contactBean=new ContactBean();
                                contactBean.setDeviceId(deviceId);
                                contactBean.setUid(AppState.uid);
                                contactBean.setName(ss[0]);
                                contactBean.setPhone(ss[1]);
                                if (ss.length > 2) {
                                    contactBean.setType(Integer.parseInt(ss[2]));
                                }
                                allContacts.add(contactBean);
                                if (contactBean.getType() == 1) {
                                    whiteContacts.add(contactBean);
                                } else if (contactBean.getType() == 2) {
                                    jhrContacts.add(contactBean);
                                }
                            }
                        }
                        // A new adapter is built on every load and starts out showing allContacts.
                        contactAdapter = new ContactAdapter(context, allContacts);
                        listView.setAdapter(contactAdapter);
                        // The add button is hidden at exactly two entries, the same limit onClick
                        // enforces.
                        if (allContacts.size()==2){
                            addButton.setVisibility(View.GONE);
                        }else {
                            addButton.setVisibility(View.VISIBLE);
                        }
                        // The hint is shown only when at least one entry exists.
                        if (allContacts.size()>0){
                            hintText.setVisibility(View.VISIBLE);
                        }else {
                            hintText.setVisibility(View.INVISIBLE);
                        }
                        // 首次进入界面不发送通讯录给车
                        if (firstLoad) {
                            // Every later successful list response, such as the reload after an
                            // update, pushes the list to the terminal.
                            firstLoad = false;
                        } else {
                            sendContactsToDevice();
                        }
                    }
                }
                // Only reached when flag is true; any other list response leaves the loading
                // dialog showing.
                loadingDialog.dismiss();
            }

        } else if (requestCode == loginRequest) {
            // A successful login stores the session key for the whole app and goes straight on to
            // load the contacts.
            if (object.optBoolean("flag")) {
                if (object.has("exkey")) {
                    AppState.exkey = object.optString("exkey");
                    if (!TextUtils.isEmpty(AppState.exkey)) {
                        queryContacts(AppState.exkey);
                        return;
                    }
                }
            } else {
                // A failure whose message contains the login prompt text triggers another
                // auto-login; any other failure is ignored here.
                String message = object.optString("msg");
                //重新登陆
                if (message != null && message.contains("请登录")) {
                    request(HttpMethod.GET, "http://vip4.exlive.cn/synthReports/mobile_to_synth/zdyloginAction_autologin.action",
                            new String[]{"puser.userName", "puser.userPwd", "puser.serverId", "pt"},
                            new String[]{AppState.phone, AppState.password, "11442", "1"}, loginRequest);
                }
            }
        } else if (requestCode == updateRequest) {
            // A successful update closes the dialog and reloads. Since firstLoad is already false
            // by then, the reload also sends the list to the terminal.
            if (object.optBoolean("flag")) {
                if (popwindow!=null&&popwindow.isShowing()){
                    popwindow.dismiss();
                }
                fetchData();
            } else {
                ToastUtils.showShort(object.optString("msg"));
            }
        }


    }
    //</editor-fold>

    @Override
    protected void onFailure(String info, int requestCode) {

    }

    /**
     * One handler serves the tabs, the back and add buttons, and the dialog's type rows and
     * buttons.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        String etnameString, etphoneString, etmarkSstring;
        if (i == R.id.llAll) {
            selectList(0);

        } else if (i == R.id.llWhite) {
            selectList(1);

        } else if (i == R.id.llJhr) {
            selectList(2);

        } else if (i == R.id.back) {
            this.finish();

        } else if (i == R.id.ivright) {
            // Adding is allowed only while there are fewer than two entries.
            if (allContacts.size() < 2) {
                showEditDialog(true);
            } else {
                ToastUtils.showShort("最多只能添加2个白名单");
            }


        } else if (i == R.id.ll1) {
            // contactType is written into the entry on save; the two check images are kept in step
            // by hand.
            contactType = 1;
            iv1.setImageResource(R.mipmap.selected_box);
            iv2.setImageResource(R.mipmap.not__selected___box__);

        } else if (i == R.id.ll2) {
            contactType = 2;
            iv2.setImageResource(R.mipmap.selected_box);
            iv1.setImageResource(R.mipmap.not__selected___box__);

        } else if (i == R.id.dialog_cancel) {
            popwindow.dismiss();

        } else if (i == R.id.dialog_comit) {
            // Checks run in this order: name present, name at most 5 characters, phone present,
            // phone passing RegexUtils.isMobileSimple, mark at most 8 characters. The first
            // failure shows a toast and returns with the dialog still open. The mark is
            // length-checked only and is not written into contactString.
            etnameString = etname.getText().toString();
            etphoneString = etphone.getText().toString();
            etmarkSstring = etmark.getText().toString();
            if (TextUtils.isEmpty(etnameString)) {
                CommonUtils.showToast(context,"请先输入姓名！");
                return;
            }
            if (etnameString.length()>5){
                CommonUtils.showToast(context,"通讯录昵称应在5字以内！");
                return;
            }
            if (TextUtils.isEmpty(etphoneString)) {
                CommonUtils.showToast(context,"电话号码不能为空");
                return;
            }
            if (!RegexUtils.isMobileSimple(etphoneString)) {
                CommonUtils.showToast(context,"请输入正确的电话号码");
                return;
            }
            if (etmarkSstring.length()>8){
                CommonUtils.showToast(context,"备注应在8字以内！");
                return;
            }
            if (isAdd) {
                // Adding appends "name,phone,type@"; e.g. "" with A, 111 and type 1 becomes
                // "A,111,1@". Both branches give the same result as appending.
                if (contactString.isEmpty()) {
                    StringBuilder stringBuilder = new StringBuilder();
                    contactString = stringBuilder.append(etnameString).append(",").append(etphoneString).append(",").append(contactType).append("@").toString();

                }else {
                    StringBuilder stringBuilder=new StringBuilder();
                    contactString= stringBuilder.append(contactString).append(etnameString).append(",").append(etphoneString).append(",").append(contactType).append("@").toString();
                }
                // The same choice as delete: log in when there is no session key, otherwise POST
                // the full vehicle record with the new sccj.
                if (TextUtils.isEmpty(AppState.exkey)) {
                    request(HttpMethod.GET, "http://vip4.exlive.cn/synthReports/mobile_to_synth/zdyloginAction_autologin.action",
                            new String[]{"puser.userName", "puser.userPwd", "puser.serverId", "pt"},
                            new String[]{AppState.phone, AppState.password, "11442", "1"}, loginRequest);
                } else {
                    setBodyParams(new String[]{
                            "tableName", "vehicel.id", "vehicel.carName", "vehicel.sim",
                            "exkey", "sccj", "vehicel.clientID", "goupListPage"},
                            new String[]{"vehicle", device.getId() + "", device.getCarName(), device.getSim(),
                                    AppState.exkey, contactString, device.getClientID() + "", "3430760"}
                    );
                    request(HttpMethod.POST, "http://vip4.exlive.cn/synthReports/mobile_to_synth/mobileTosynthAction_update.action", new String[]{}, new String[]{}, updateRequest, null);
                }
            } else {
                // Editing replaces every segment whose name and phone match curContact with the
                // new "name,phone,type", then writes each segment back with a trailing "@".
                StringBuilder stringBuilder=new StringBuilder();
                if (contactString.contains("@")){
                    String s[]=contactString.split("@");
                        for (int i1=0;i1<s.length;i1++){
                            String ss[]=s[i1].split(",");
                            if (curContact.getName().equals(ss[0])&&curContact.getPhone().equals(ss[1])){
                                s[i1]=etnameString+","+etphoneString+","+contactType;
                            }
                        }
                    for (int i1=0;i1<s.length;i1++){
                        stringBuilder.append(s[i1]);
                        stringBuilder.append("@");
                    }
                    contactString=stringBuilder.toString();
                }
                if (TextUtils.isEmpty(AppState.exkey)) {
                    request(HttpMethod.GET, "http://vip4.exlive.cn/synthReports/mobile_to_synth/zdyloginAction_autologin.action",
                            new String[]{"puser.userName", "puser.userPwd", "puser.serverId", "pt"},
                            new String[]{AppState.phone, AppState.password, "11442", "1"}, loginRequest);
                } else {

                        setBodyParams(new String[]{
                                "tableName", "vehicel.id", "vehicel.carName", "vehicel.sim",
                                "exkey", "sccj", "vehicel.clientID", "goupListPage"},
                                new String[]{"vehicle", device.getId() + "", device.getCarName(), device.getSim(),
                                        AppState.exkey, contactString, device.getClientID() + "", "3430760"}
                        );

                    request(HttpMethod.POST, "http://vip4.exlive.cn/synthReports/mobile_to_synth/mobileTosynthAction_update.action", new String[]{}, new String[]{}, updateRequest, null);

                }
            }
            // Runs whether an update was posted or only a login was started; the loading dialog
            // stays up until a successful list response.
            popwindow.dismiss();
            loadingDialog.show();
        }

    }

    /**
     * Order matters: the layout must be set before setupViews finds its views, bindClicks and
     * initSwipeMenu use those views, and initEditDialog builds the dialog that the swipe Edit and
     * add actions open.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        deviceId = getIntent().getIntExtra("deviceid", 0);
        terminalId = getIntent().getStringExtra("terminalid");
        Logger.d("deviceid = " + deviceId + ",terminalid = " + terminalId);
        setupViews();
        bindClicks();
        initSwipeMenu();
        initEditDialog();
    }
}
