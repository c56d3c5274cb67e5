/*
 * Serializable holder for one payment's order number, order channel, external order number, print
 * data and tiensCard string, read and written through plain getters and setters. Only the external
 * order number gets a value at construction.
 */
package com.elralix.webpay.bluetooth.datalink.bean;

import java.io.Serializable;

/**
 *
 * @Description: 支付信息
 */
public class PayInfo implements Serializable {
    private String OrderNo;//	订单编号
    private String OrderCnl;//	订单渠道
    private String OutOrderNo;                       //	外部订单编号
    private String PrintData;
    private String tiensCard;

    /**
     * OutOrderNo starts as an empty string so it is non-null until set; every other field starts
     * null.
     */
    public PayInfo(){
        this.OutOrderNo="";
    }

    public String getOrderNo() {
        return OrderNo;
    }

    public void setOrderNo(String orderNo) {
        OrderNo = orderNo;
    }

    public String getOrderCnl() {
        return OrderCnl;
    }

    public void setOrderCnl(String orderCnl) {
        OrderCnl = orderCnl;
    }

    public String getOutOrderNo() {
        return OutOrderNo;
    }

    public void setOutOrderNo(String outOrderNo) {
        OutOrderNo = outOrderNo;
    }

    public String getPrintData() {
        return PrintData;
    }

    public void setPrintData(String printData) {
        PrintData = printData;
    }



    public String getTiensCard() {
        return tiensCard;
    }

    public void setTiensCard(String tiensCard) {
        this.tiensCard = tiensCard;
    }


    /**
     * Lists all five fields; null fields print as the text null.
     */
    @Override
    public String toString() {
        return "PayInfo [OrderNo=" + OrderNo + ", OrderCnl=" + OrderCnl + ", OutOrderNo=" + OutOrderNo
                + ", PrintData=" + PrintData + ", tiensCard="+tiensCard+"]";
    }
}
