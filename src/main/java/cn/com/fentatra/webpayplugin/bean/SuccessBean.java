/*
 * Holds four plain Strings (an order number, a time, an amount and an external order number) with
 * getters and setters and no checks; every field starts null.
 */
package cn.com.fentatra.webpayplugin.bean;

import java.io.Serializable;

public class SuccessBean implements Serializable {
    /**
     * The amount stays text, so "12.50" and "12.5" pass through unchanged.
     */
    private String Str_order, Str_time, Str_amount,outOrderNo;

    public String getStr_order() {
        return Str_order;
    }

    public void setStr_order(String str_order) {
        Str_order = str_order;
    }

    public String getStr_time() {
        return Str_time;
    }

    public void setStr_time(String str_time) {
        Str_time = str_time;
    }

    public String getStr_amount() {
        return Str_amount;
    }

    public void setStr_amount(String str_amount) {
        Str_amount = str_amount;
    }

    public String getOutOrderNo() {
        return outOrderNo;
    }

    public void setOutOrderNo(String outOrderNo) {
        this.outOrderNo = outOrderNo;
    }
}
