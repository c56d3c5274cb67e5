/*
 * Mutable result of one payment, holding outcome flags, the order number and amount as strings,
 * print data, order-data objects, authorization and verify flags, and a trade-zone flag with its
 * message. Each value is set and read on its own through setters and getters. Nothing here ties
 * one flag to another, so callers set related values such as hasOrderData and orderDataSupport
 * together themselves. A new instance already reads as a successful, printable, in-zone result.
 */
package com.elralix.webpay.bluetooth.datalink.bean;

import com.elralix.webpay.bluetooth.datalink.remote.bean.OrderDataSupport;
import com.elralix.webpay.bluetooth.datalink.remote.bean.PrintData;
import com.elralix.webpay.bluetooth.datalink.remote.bean.TiensOrderDataSupport;

public final class PayResult {
    /**
     * Starts true, so a result reports success until a caller explicitly calls setSuccess(false).
     */
    private boolean success = true;
    private boolean frozen = false;
    private String orderNum = null;
    private String money = null;
    private boolean hasTip = false;
    private boolean noPaper = false;
    private PrintData printData = null;
    /**
     * Also starts true; noPaper and canPrint are independent flags and neither setter changes the
     * other.
     */
    private boolean canPrint = true;
    private OrderDataSupport orderDataSupport;
    /**
     * Separate flag from orderDataSupport; a non-null orderDataSupport does not make
     * isHasOrderData return true.
     */
    private boolean hasOrderData = false;
    private TiensOrderDataSupport tiensOrderDataSupport;

    /**
     * The three authorization and verify flags start false and mirror the same-named flags in
     * PayResultQuery.
     */
    private boolean readyAuthorization=false;
    private boolean readyVerify=false;
    private boolean hasVerify=false;

    /**
     * Starts true; tradeZoneLimitMsg stays null until set, even when this flag is later set false.
     */
    private boolean isTradeZone=true;
    private String tradeZoneLimitMsg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public boolean isHasTip() {
        return hasTip;
    }

    public void setHasTip(boolean hasTip) {
        this.hasTip = hasTip;
    }

    public boolean isNoPaper() {
        return noPaper;
    }

    public void setNoPaper(boolean noPaper) {
        this.noPaper = noPaper;
    }

    public PrintData getPrintData() {
        return printData;
    }

    public void setPrintData(PrintData printData) {
        this.printData = printData;
    }

    public boolean isCanPrint() {
        return canPrint;
    }

    public void setCanPrint(boolean canPrint) {
        this.canPrint = canPrint;
    }

    public OrderDataSupport getOrderDataSupport() {
        return orderDataSupport;
    }

    public void setOrderDataSupport(OrderDataSupport orderDataSupport) {
        this.orderDataSupport = orderDataSupport;
    }

    public boolean isHasOrderData() {
        return hasOrderData;
    }

    public void setHasOrderData(boolean hasOrderData) {
        this.hasOrderData = hasOrderData;
    }

    public TiensOrderDataSupport getTiensOrderDataSupport() {
        return tiensOrderDataSupport;
    }

    public void setTiensOrderDataSupport(TiensOrderDataSupport tiensOrderDataSupport) {
        this.tiensOrderDataSupport = tiensOrderDataSupport;
    }

    public boolean isReadyAuthorization() {
        return readyAuthorization;
    }

    public void setReadyAuthorization(boolean readyAuthorization) {
        this.readyAuthorization = readyAuthorization;
    }

    public boolean isReadyVerify() {
        return readyVerify;
    }

    public void setReadyVerify(boolean readyVerify) {
        this.readyVerify = readyVerify;
    }

    public boolean isHasVerify() {
        return hasVerify;
    }

    public void setHasVerify(boolean hasVerify) {
        this.hasVerify = hasVerify;
    }

    public boolean isTradeZone() {
        return isTradeZone;
    }

    /**
     * The parameter name differs from the isTradeZone field, so the unqualified assignment writes
     * the field.
     */
    public void setTradeZone(boolean tradeZone) {
        isTradeZone = tradeZone;
    }

    public String getTradeZoneLimitMsg() {
        return tradeZoneLimitMsg;
    }

    public void setTradeZoneLimitMsg(String tradeZoneLimitMsg) {
        this.tradeZoneLimitMsg = tradeZoneLimitMsg;
    }



    @Override
    public String toString() {
        // Prints only success, frozen, orderNum, money, hasTip, noPaper and printData; the
        // order-data, authorization, verify and trade-zone fields are left out of the text.
        return "PayResult [success=" + success + ", frozen=" + frozen + ", orderNum=" + orderNum + ", money=" + money
                + ", hasTip=" + hasTip + ", noPaper=" + noPaper + ", printData=" + printData + "]";
    }
}
