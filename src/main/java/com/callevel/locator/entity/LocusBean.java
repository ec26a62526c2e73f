/*
 * Holds one record's values as plain fields, each with a get/set pair, and nothing is computed
 * between them. Doubles carry the coordinates and distances, ints carry counters and readings, and
 * Strings carry the rest. Unlike DeviceInfo it does not implement Serializable. Every field starts
 * at 0, 0.0 or null until its setter runs.
 */
package com.callevel.locator.entity;

public class LocusBean {

    private String av;
    private int dir;
    /**
     * dis and totaldistance are separate doubles; setting one does not add to or change the other.
     */
    private double dis;
    /**
     * Kept as raw text that nothing here parses; recvt is handled the same way.
     */
    private String gpst;
    private int id;
    /**
     * Three latitude/longitude pairs sit side by side: lat/lng, lat_xz/lng_xz and lat_bxz/lng_bxz.
     * No setter fills one pair from another, so each pair reads 0.0 until set on its own.
     */
    private double lat;
    private double lat_bxz;
    private double lat_xz;
    private double lng;
    private double lng_bxz;
    private double lng_xz;
    /**
     * oil, dir and veo are plain ints with no range checks, so a negative value is stored as
     * given.
     */
    private int oil;
    private int p1;
    private int p2;
    /**
     * photo, posinfo and state are plain Strings that stay null until set.
     */
    private String photo;
    private String posinfo;
    private String recvt;
    private String state;
    /**
     * temp is an int while temp1 to temp4 are Strings, so callers read them through different
     * types.
     */
    private int temp;
    private String temp1;
    private String temp2;
    private String temp3;
    private String temp4;
    private double totaldistance;
    private int veo;

    public String getAv() {
        return av;
    }

    public int getDir() {
        return dir;
    }

    public double getDis() {
        return dis;
    }

    public String getGpst() {
        return gpst;
    }

    public int getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public double getLat_bxz() {
        return lat_bxz;
    }

    public double getLat_xz() {
        return lat_xz;
    }

    public double getLng() {
        return lng;
    }

    public double getLng_bxz() {
        return lng_bxz;
    }

    public double getLng_xz() {
        return lng_xz;
    }

    public int getOil() {
        return oil;
    }

    public int getP1() {
        return p1;
    }

    public int getP2() {
        return p2;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPosinfo() {
        return posinfo;
    }

    public String getRecvt() {
        return recvt;
    }

    public String getState() {
        return state;
    }

    public int getTemp() {
        return temp;
    }

    public String getTemp1() {
        return temp1;
    }

    public String getTemp2() {
        return temp2;
    }

    public String getTemp3() {
        return temp3;
    }

    public String getTemp4() {
        return temp4;
    }

    public double getTotaldistance() {
        return totaldistance;
    }

    public int getVeo() {
        return veo;
    }

    public void setAv(String av) {
        this.av = av;
    }

    public void setDir(int dir) {
        this.dir = dir;
    }

    public void setDis(double dis) {
        this.dis = dis;
    }

    public void setGpst(String gpst) {
        this.gpst = gpst;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLat_bxz(double lat_bxz) {
        this.lat_bxz = lat_bxz;
    }

    public void setLat_xz(double lat_xz) {
        this.lat_xz = lat_xz;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setLng_bxz(double lng_bxz) {
        this.lng_bxz = lng_bxz;
    }

    public void setLng_xz(double lng_xz) {
        this.lng_xz = lng_xz;
    }

    public void setOil(int oil) {
        this.oil = oil;
    }

    public void setP1(int p1) {
        this.p1 = p1;
    }

    public void setP2(int p2) {
        this.p2 = p2;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPosinfo(String posinfo) {
        this.posinfo = posinfo;
    }

    public void setRecvt(String recvt) {
        this.recvt = recvt;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public void setTemp1(String temp1) {
        this.temp1 = temp1;
    }

    public void setTemp2(String temp2) {
        this.temp2 = temp2;
    }

    public void setTemp3(String temp3) {
        this.temp3 = temp3;
    }

    public void setTemp4(String temp4) {
        this.temp4 = temp4;
    }

    public void setTotaldistance(double totaldistance) {
        this.totaldistance = totaldistance;
    }

    public void setVeo(int veo) {
        this.veo = veo;
    }
}
