package com.callevel.locator;

/**
 * 界面查找的控件 id（与 R.id 相同）
 */
public final class ResourceIds {

    public static final class Id {
        public static final int back = R.id.back;
        public static final int bar_title = R.id.bar_title;
        public static final int btStart = R.id.btStart;
        public static final int btEnd = R.id.btEnd;
        public static final int tvStartTime = R.id.tvStartTime;
        public static final int tvEndTime = R.id.tvEndTime;
        public static final int ivXMMS = R.id.ivXMMS;
    }

    public static final class ViewIds {
        public static final int back = R.id.back;
        public static final int bar_title = R.id.bar_title;
        public static final int aboutUsWebView = R.id.aboutUsWebView;
        public static final int lowPower_notice = R.id.lowPower_notice;
        public static final int lowPower_voice = R.id.lowPower_voice;
        public static final int lowPower_vibrate = R.id.lowPower_vibrate;
        public static final int rail_notice = R.id.rail_notice;
        public static final int rail_voice = R.id.rail_voice;
        public static final int rail_vibrate = R.id.rail_vibrate;
        public static final int mAMapNaviView = R.id.mAMapNaviView;
        public static final int btSubmit = R.id.btSubmit;
        public static final int etName = R.id.etName;
        public static final int etPhone1 = R.id.etPhone1;
        public static final int head = R.id.head;
    }
}
