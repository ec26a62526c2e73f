/*
 * Holds the SQL that builds the app's six SQLite tables for users, devices, weilan, clocks,
 * contacts and push messages; DbHelper runs these strings once, in order, when the database file
 * is first created.
 */
package com.callevel.locator.db;

public final class DBScript {

    /**
     * Each statement uses "if not exists", so running it against an existing table keeps that
     * table and its rows instead of failing; "id integer primary key" makes id the SQLite rowid,
     * so inserts that omit it get the next number.
     */
    public final static String CREATE_TABLE_C_User = "create table if not exists "
            + "c_user (id integer primary key ,"
            + "uid integer ,"
            + "usertype integer ,"
            + "creater integer ,"
            + "model integer ,"
            + "ukey text,"
            + "name text,"
            + "header text,"
            + "devices text)"
            ;

    public final static String CREATE_TABLE_C_DEVICE = "create table if not "
            + "exists c_device (id integer primary key ," + "phone text ," + "name text ," + "deviceid integer ," + "devices text" + ")";
    public final static String CREATE_TABLE_C_WEILAN = "create table if not "
            + "exists c_weilan (id integer primary key ," + "wlid text ," + "name text ," + "radiu  integer," + "uid  integer," + "deviceid integer ," + "choose integer ,"
            + "lat real," + "lgt real" + ")";

    /**
     * hour and minute are text columns, so comparing or sorting them in SQL is by string rather
     * than by number.
     */
    public final static String CREATE_TABLE_C_CLOCK = "create table if not exists c_clock (id integer primary key ," + "deviceid integer ," + "uid  integer," + "content text ," + "hour text ,"
            + "minute  text," + "openstatus integer," + "period integer" + ")";

    public final static String CREATE_TABLE_C_CONTACT = "create table if not exists c_contact (id integer primary key ," + "deviceid integer ," + "name text ," + "phone  text," + "uid  integer,"
            + "mark text," + "type integer" + ")";

    public final static String CREATE_TABLE_C_PUSH = "create table if not exists c_push (id integer primary key," + "type integer," + "uid  integer," + "deviceid integer," + "wlid integer,"
            + "title text," + "time text," + "content text" + ")";

}
