/*
 * Plain holder of nine string fields sharing the T0_ prefix, each with its own getter and setter
 * and no validation or conversion. Values such as the limit, the surplus and the tips lengths stay
 * strings, so any parsing to numbers happens in the caller. A null field just means it was never
 * set.
 */
package com.elralix.webpay.bluetooth.datalink.bean;

/**
 *
 * @Description: 主卡信息
 */
public class TNinfoBean {

    private String T0_flag;
    private String T0_limit;
    private String T0_surplus;
    /**
     * Stored as text with no link to T0_tips; nothing here checks that this length matches the
     * actual tips string.
     */
    private String T0_tipslen;
    private String T0_tips;
    private String T0_status;
    /**
     * The same holds for the fee tips length, which is not checked against T0_feetips.
     */
    private String T0_feetipslen;
    private String T0_feetips;
    private String T0_feetipsStatus;


    public String getT0_flag() {
        return T0_flag;
    }

    public void setT0_flag(String t0_flag) {
        T0_flag = t0_flag;
    }

    public String getT0_limit() {
        return T0_limit;
    }

    public void setT0_limit(String t0_limit) {
        T0_limit = t0_limit;
    }

    public String getT0_surplus() {
        return T0_surplus;
    }

    public void setT0_surplus(String t0_surplus) {
        T0_surplus = t0_surplus;
    }


    public String getT0_tipslen() {
        return T0_tipslen;
    }

    public void setT0_tipslen(String t0_tipslen) {
        T0_tipslen = t0_tipslen;
    }

    public String getT0_tips() {
        return T0_tips;
    }

    public void setT0_tips(String t0_tips) {
        T0_tips = t0_tips;
    }

    public String getT0_status() {
        return T0_status;
    }

    public void setT0_status(String t0_status) {
        T0_status = t0_status;
    }

    public String getT0_feetipslen() {
        return T0_feetipslen;
    }

    public void setT0_feetipslen(String t0_feetipslen) {
        T0_feetipslen = t0_feetipslen;
    }

    public String getT0_feetips() {
        return T0_feetips;
    }

    public void setT0_feetips(String t0_feetips) {
        T0_feetips = t0_feetips;
    }

    public String getT0_feetipsStatus() {
        return T0_feetipsStatus;
    }

    public void setT0_feetipsStatus(String t0_feetipsStatus) {
        T0_feetipsStatus = t0_feetipsStatus;
    }
}
