/*
 * Wraps one SQLite database for devices, alarm clocks, contacts, push messages, fence records and
 * users, turning entity beans into table rows and rows back into beans. A DbHelper built in either
 * constructor supplies the connection, open() stores it in db, and every other method works on db,
 * so open() must run before any query, insert, update or delete, and close() ends that use by
 * setting db back to null. Insert methods read the new row id back through SQLite's
 * last_insert_rowid() right after each insert. insertBySqlFile runs a script from external storage
 * inside one transaction.
 */
package com.callevel.locator.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.callevel.locator.Locator_Application;
import com.callevel.locator.entity.ClockBean;
import com.callevel.locator.entity.ContactBean;
import com.callevel.locator.entity.DeviceBean;
import com.callevel.locator.entity.PushBean;
import com.callevel.locator.entity.User;
import com.callevel.locator.entity.WlBean;
import com.callevel.locator.util.CommonUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("DefaultLocale")
public class DBAdapter {
    /**
     * Builds the connection for a fixed database file name at schema version 1; open() asks it for
     * the database.
     */
    protected DbHelper dbHelper;
    protected Context mContext;
    /**
     * Null until open() runs and null again after close(); every data method reads it.
     */
    public SQLiteDatabase db;

    /**
     * 数据库连接
     */
    public DBAdapter() {
        // Takes the context from the application singleton, so that singleton must already exist
        // when this constructor runs.
        mContext = Locator_Application.getInstance().getApplicationContext();
        dbHelper = new DbHelper(mContext, "gaowei.db", null, 1);
    }

    public DBAdapter(Context context) {
        mContext = context;
        dbHelper = new DbHelper(mContext, "gaowei.db", null, 1);
    }

    /**
     * 添加设备对象
     */
    public int addDevice(DeviceBean bean) {
        // A null bean returns -1 and inserts nothing.
        int resultId = -1;
        if (bean == null) {
            return resultId;
        }
        ContentValues cv = new ContentValues();
        cv.put("deviceid", bean.getId());
        cv.put("name", bean.getName());
        cv.put("phone", bean.getPhone());
        db.insert("c_device", null, cv);
        // last_insert_rowid() returns the rowid of the latest insert on this connection; selecting
        // it "from c_device" yields one row per table row, all holding the same value, so only the
        // first row is read.
        Cursor c = db.rawQuery("select last_insert_rowid() from c_device", null);
        if (c != null && c.moveToFirst()) {
            resultId = c.getInt(0);
        }
        // Closed after the null test, so c is assumed never to be null here.
        c.close();
        return resultId;
    }

    /**
     * 关闭数据库连接
     */
    public void close() {
        db.close();
        db = null;
    }

    public void delDataById(String table, int aId) {
        // Works on any table that has an id column: aId 7 becomes the bound string "7" in "id=?".
        db.delete(table, "id=?", new String[]{aId + ""});
    }

    public void delDataClock(String aId) {
        // The argument is used as a table name, and a null where clause removes every row in that
        // table.
        db.delete(aId, null, null);
    }

    public void deleteAllPush() {
        db.execSQL("delete from c_push");
    }

    public void deletePushById(int id) {
        db.execSQL("delete from c_push where id = ?", new String[]{id + ""});
    }

    public void deletePushByUidAndDeviceid(int type, int aUid, int adeviceId, int aWlid) {
        // Deletes a push only when type, uid, device id and wlid all match and its time text
        // begins with CommonUtils.formatDate of the current moment, so rows that match but carry
        // another date prefix are kept.
        db.execSQL("delete from c_push where type =? and uid = ? and deviceid = ? and wlid = ? and time like ?"
                , new String[]{type + "", aUid + "", adeviceId + "", aWlid + "", CommonUtils.formatDate(new Date()) + "%"});
    }

    public void deleteWlById(int id, String deviceid, int radiu, String name) {
        // The id argument is matched against the uid column, not the row id, so every fence row
        // with the same uid, device id, radius and name goes.
        db.execSQL("delete from c_weilan where uid = ? and deviceid = ? and radiu = ? and name = ?", new String[]{id + "", deviceid, radiu + "", name});
    }

    public void deletePushByTypeAndUidAndDeviceid(int type, int aUid, int adeviceId) {
        // The same today-only time prefix as above, but wlid is ignored, so pushes of every fence
        // for that type, user and device are removed.
        db.execSQL("delete from c_push where type =? and uid = ? and deviceid = ?and time like ?"
                , new String[]{type + "", aUid + "", adeviceId + "", CommonUtils.formatDate(new Date()) + "%"});
    }

    public ArrayList<ClockBean> getClockDataByUid(int uid, int deviceId) {
        ArrayList<ClockBean> clockBeans = new ArrayList<>();
        // Null columns, selection and order return all columns in table order, so rows come back
        // unsorted.
        Cursor cursor = db.query("c_clock", null, "uid=? and deviceid=?", new String[]{uid + "", deviceId + ""}, null, null, null, null);
        while (cursor.moveToNext()) {
            ClockBean clockBean = new ClockBean();
            clockBean.setContent(cursor.getString(cursor.getColumnIndex("content")));
            clockBean.setHour(cursor.getString(cursor.getColumnIndex("hour")));
            clockBean.setMinute(cursor.getString(cursor.getColumnIndex("minute")));
            clockBean.setId(cursor.getInt(cursor.getColumnIndex("id")));
            clockBean.setOpenStatus(cursor.getInt(cursor.getColumnIndex("openstatus")));
            clockBean.setDeviceid(cursor.getInt(cursor.getColumnIndex("deviceid")));
            clockBean.setPeriod(cursor.getInt(cursor.getColumnIndex("period")));
            clockBean.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
            clockBeans.add(clockBean);
        }
        cursor.close();
        return clockBeans;
    }

    public ArrayList<ContactBean> getContactDataByUid(int uid, int deviceId) {
        ArrayList<ContactBean> contactBeans = new ArrayList<>();
        Cursor cursor = db.query("c_contact", null, "uid=? and deviceid=?", new String[]{uid + "", deviceId + ""}, null, null, null, null);
        while (cursor.moveToNext()) {
            ContactBean contactBean = new ContactBean();
            contactBean.setName(cursor.getString(cursor.getColumnIndex("name")));
            contactBean.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            contactBean.setMark(cursor.getString(cursor.getColumnIndex("mark")));
            contactBean.setId(cursor.getInt(cursor.getColumnIndex("id")));
            contactBean.setDeviceId(cursor.getInt(cursor.getColumnIndex("deviceid")));
            contactBean.setType(cursor.getInt(cursor.getColumnIndex("type")));
            contactBean.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
            contactBeans.add(contactBean);
        }
        cursor.close();
        return contactBeans;
    }

    public ArrayList<PushBean> getPushData(int uid, int deviceId) {
        ArrayList<PushBean> beans = new ArrayList<>();
        // Returns every push for the user and device, whatever its date; each bean keeps its type
        // and wlid, which the delete methods above use for matching.
        Cursor cursor = db.query("c_push", null, "uid=? and deviceid=?", new String[]{uid + "", deviceId + ""}, null, null, null, null);
        while (cursor.moveToNext()) {
            PushBean pushBean = new PushBean();
            pushBean.setId(cursor.getInt(cursor.getColumnIndex("id")));
            pushBean.setType(cursor.getInt(cursor.getColumnIndex("type")));
            pushBean.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
            pushBean.setDeviceid(cursor.getInt(cursor.getColumnIndex("deviceid")));
            pushBean.setWlid(cursor.getInt(cursor.getColumnIndex("wlid")));
            pushBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            pushBean.setTime(cursor.getString(cursor.getColumnIndex("time")));
            pushBean.setContent(cursor.getString(cursor.getColumnIndex("content")));
            beans.add(pushBean);
        }
        cursor.close();
        return beans;
    }

    public User getUserByUid(int uid) {
        // A blank User is returned, not null, when no row matches uid.
        User user = new User();
        Cursor cursor = db.query("c_user", null, "uid=?", new String[]{uid + ""}, null, null, null, null);
        // If several rows share the uid, each pass overwrites the fields, so the last row read
        // wins.
        while (cursor.moveToNext()) {
            user.setName(cursor.getString(cursor.getColumnIndex("name")));
            user.setDevices(cursor.getString(cursor.getColumnIndex("devices")));
            user.setHeader(cursor.getString(cursor.getColumnIndex("header")));
            user.setUkey(cursor.getString(cursor.getColumnIndex("ukey")));
            user.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
            user.setId(cursor.getInt(cursor.getColumnIndex("id")));
            user.setCreater(cursor.getInt(cursor.getColumnIndex("creater")));
            user.setModel(cursor.getInt(cursor.getColumnIndex("model")));
            user.setUsertype(cursor.getInt(cursor.getColumnIndex("usertype")));
        }
        cursor.close();
        Log.e("YSF", "我是查询到的的user：" + user.toString());
        return user;
    }

    public ArrayList<WlBean> getWlDataByUid(int uid, int deviceId) {
        ArrayList<WlBean> wlBeans = new ArrayList<>();
        // Reads fence rows; radius comes back as an int and the coordinates as doubles.
        Cursor cursor = db.query("c_weilan", null, "uid=? and deviceid=?", new String[]{uid + "", deviceId + ""}, null, null, null, null);
        while (cursor.moveToNext()) {
            WlBean wlBean = new WlBean();
            wlBean.setName(cursor.getString(cursor.getColumnIndex("name")));
            wlBean.setId(cursor.getInt(cursor.getColumnIndex("id")));
            wlBean.setDeviceId(cursor.getInt(cursor.getColumnIndex("deviceid")));
            wlBean.setChoose(cursor.getInt(cursor.getColumnIndex("choose")));
            wlBean.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
            wlBean.setRadiu(cursor.getInt(cursor.getColumnIndex("radiu")));
            wlBean.setLgt(cursor.getDouble(cursor.getColumnIndex("lgt")));
            wlBean.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
            wlBeans.add(wlBean);
        }
        cursor.close();
        return wlBeans;
    }

    // 将外部存储 kerui 目录下指定的 SQL 文件内容在一个事务中执行到数据库中.
    public void insertBySqlFile(String fileName) {

        // The transaction is begun before the file is opened, so the finally block always has one
        // to end.
        db.beginTransaction();
        BufferedReader reader = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory() + "/kerui/"
                    + fileName);
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(file)));
            String line = null;
            String linetemp = "";
            // Lines are buffered until a trimmed line ends in ";": "CREATE TABLE t(" then "a
            // INT);" run once as "CREATE TABLE t(\na INT);\n". Text after the last ";" is never
            // run.
            while ((line = reader.readLine()) != null) {
                linetemp += line + "\n";
                if (!(line.trim().endsWith(";"))) {
                    // 语句未读完.
                    continue;
                }
                // 读完一条语句，执行这条SQL语句.
                db.execSQL(linetemp);
                linetemp = "";
            }

            // Reached only when every statement ran; an IOException skips it, so endTransaction
            // rolls back all statements run so far.
            db.setTransactionSuccessful();

        } catch (IOException e) {
            // An SQLException from execSQL is not caught here; it passes to the caller after the
            // finally block rolls back.
            Log.e("db-error", e.toString());
        } finally {
            db.endTransaction();
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e("db-error", e.toString());
                }
            }
        }
    }

    public int insertClock(ClockBean bean) {
        int resultId = -1;
        if (bean == null) {
            return resultId;
        }
        ContentValues cv = new ContentValues();
        cv.put("uid", bean.getUid());
        cv.put("deviceid", bean.getDeviceid());
        cv.put("hour", bean.getHour());
        cv.put("minute", bean.getMinute());
        cv.put("content", bean.getContent());
        cv.put("period", bean.getPeriod());
        cv.put("openstatus", bean.getOpenStatus());
        db.insert("c_clock", null, cv);
        // DISTINCT folds the one-row-per-table-row result to a single row. After an insert into a
        // table then holding 3 rows with new rowid 3, the cursor has one row with 3 and the loop
        // sets resultId to 3.
        Cursor cursor = db.rawQuery("select distinct last_insert_rowid() from c_clock", new String[]{});
        while (cursor.moveToNext()) {
            resultId = cursor.getInt(0);
        }
        // The cursor is already past its end after the loop, so this call returns false and
        // changes nothing.
        cursor.moveToNext();
        cursor.close();
        return resultId;
    }

    public int insertContact(ContactBean contactBean) {
        // Starts at 0, not -1 as in insertClock and insertPush, so a null bean here returns 0.
        int resultId = 0;
        if (contactBean == null) {
            return resultId;
        }
        ContentValues cv = new ContentValues();
        cv.put("uid", contactBean.getUid());
        cv.put("deviceid", contactBean.getDeviceId());
        cv.put("mark", contactBean.getMark());
        cv.put("phone", contactBean.getPhone());
        cv.put("type", contactBean.getType());
        cv.put("name", contactBean.getName());
        db.insert("c_contact", null, cv);
        // Same DISTINCT read of last_insert_rowid() as insertClock; with no rows in the cursor the
        // method returns 0.
        Cursor cursor = db.rawQuery("select distinct last_insert_rowid() from c_contact", new String[]{});
        while (cursor.moveToNext()) {
            resultId = cursor.getInt(0);
        }
        cursor.moveToNext();
        cursor.close();
        return resultId;
    }

    public int insertPush(PushBean pushBean) {
        int resultId = -1;
        if (pushBean == null) {
            return resultId;
        }
        ContentValues cv = new ContentValues();
        cv.put("type", pushBean.getType());
        cv.put("uid", pushBean.getUid());
        cv.put("deviceid", pushBean.getDeviceid());
        cv.put("wlid", pushBean.getWlid());
        cv.put("title", pushBean.getTitle());
        cv.put("time", pushBean.getTime());
        cv.put("content", pushBean.getContent());
        db.insert("c_push", null, cv);
        // Same id read-back as insertClock; -1 is kept only when the cursor has no rows.
        Cursor cursor = db.rawQuery("select distinct last_insert_rowid() from c_push", new String[]{});
        while (cursor.moveToNext()) {
            resultId = cursor.getInt(0);
        }
        cursor.moveToNext();
        cursor.close();
        return resultId;
    }

    public int insertWl(WlBean wlBean) {
        // Like insertContact, 0 is the result for a null bean.
        int resultId = 0;
        if (wlBean == null) {
            return resultId;
        }
        ContentValues cv = new ContentValues();
        cv.put("uid", wlBean.getUid());
        cv.put("deviceid", wlBean.getDeviceId());
        cv.put("choose", wlBean.getChoose());
        cv.put("radiu", wlBean.getRadiu());
        cv.put("lat", wlBean.getLat());
        cv.put("lgt", wlBean.getLgt());
        cv.put("name", wlBean.getName());
        // wlid is stored with the fence but getWlDataByUid does not read it back.
        cv.put("wlid", wlBean.getWlid());
        db.insert("c_weilan", null, cv);
        Cursor cursor = db.rawQuery("select distinct last_insert_rowid() from c_weilan", new String[]{});
        while (cursor.moveToNext()) {
            resultId = cursor.getInt(0);
        }
        cursor.moveToNext();
        cursor.close();
        return resultId;
    }

    /**
     * 打开数据库连接
     */
    public void open() {
        try {
            // Falls back to a read-only handle when a writable one cannot be opened; inserts,
            // updates and deletes may then throw.
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            db = dbHelper.getReadableDatabase();
        }
    }

    public void upClock(ClockBean bean) {
        // Logged before the null test, so a null bean is logged too.
        Log.e("YSF", "upclock:" + bean);
        if (bean == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("uid", bean.getUid());
        cv.put("deviceid", bean.getDeviceid());
        cv.put("hour", bean.getHour());
        cv.put("minute", bean.getMinute());
        cv.put("content", bean.getContent());
        cv.put("period", bean.getPeriod());
        cv.put("openstatus", bean.getOpenStatus());
        // Every column but id is rewritten from the bean; a bean id with no matching row changes
        // nothing.
        db.update("c_clock", cv, "id=?", new String[]{bean.getId() + ""});
    }

    public void upContact(ContactBean contactBean) {
        if (contactBean == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("uid", contactBean.getUid());
        cv.put("deviceid", contactBean.getDeviceId());
        cv.put("mark", contactBean.getMark());
        cv.put("phone", contactBean.getPhone());
        cv.put("type", contactBean.getType());
        cv.put("name", contactBean.getName());
        // Matched by row id, so changing uid or deviceid moves the contact to another user or
        // device.
        db.update("c_contact", cv, "id=?", new String[]{contactBean.getId() + ""});
    }

    /**
     * 添加或更新用户对象
     */
    public void upUser(User user) {
        // Looks for an existing row with this uid; userId stays -1 when none is found and takes
        // the last row's id when there are several.
        Cursor cursor = db.query("c_user", null, "uid=?", new String[]{user.getUid() + ""}, null, null, null);
        int userId = -1;
        while (cursor.moveToNext()) {
            userId = cursor.getInt(cursor.getColumnIndex("id"));
        }
        cursor.close();
        // A new row stores only uid, key, user type and creator; name, header, devices and model
        // stay empty until a later update.
        if (userId == -1) {
            // 插入用户信息
            ContentValues cv = new ContentValues();
            cv.put("uid", user.getUid());
            cv.put("uKey", user.getUkey());
            cv.put("usertype", user.getUsertype());
            cv.put("creater", user.getCreater());
            db.insert("c_user", null, cv);
            Log.e("YSF", "我是插入的user：" + user.toString());
        } else {
            // 更新用户信息
            ContentValues cv = new ContentValues();
            // Only non-zero numbers and non-empty text are written, so a zero or empty field keeps
            // its stored value: a user with model 0 leaves the saved model as it was.
            if (user.getUid() != 0) cv.put("uid", user.getUid());
            if (user.getUkey().length() != 0) cv.put("ukey", user.getUkey());
            if (user.getUsertype() != 0) cv.put("usertype", user.getUsertype());
            if (user.getModel() != 0) cv.put("model", user.getModel());
            if (!TextUtils.isEmpty(user.getName())) cv.put("name", user.getName());
            if (!TextUtils.isEmpty(user.getHeader())) cv.put("header", user.getHeader());
            if (!TextUtils.isEmpty(user.getDevices())) cv.put("devices", user.getDevices());
            db.update("c_user", cv, "id=?", new String[]{userId + ""});
        }
    }

    public void upWl(WlBean wlBean) {
        ContentValues cv = new ContentValues();
        cv.put("uid", wlBean.getUid());
        cv.put("deviceid", wlBean.getDeviceId());
        cv.put("choose", wlBean.getChoose());
        cv.put("radiu", wlBean.getRadiu());
        cv.put("lat", wlBean.getLat());
        cv.put("lgt", wlBean.getLgt());
        cv.put("name", wlBean.getName());
        cv.put("wlid", wlBean.getWlid());
        // Matched by row id like upClock; all eight columns, wlid among them, are overwritten from
        // the bean.
        db.update("c_weilan", cv, "id=?", new String[]{wlBean.getId() + ""});
    }
}
