/*
 * Holds the details of one verified order and its software update data, filled either field by
 * field through setters or in one step from a verify response plus the verify object. The
 * two-argument constructor takes the order, amount, currency, cashier, goods, transaction type,
 * merchant and organization values from the response. It takes the version, update batch, download
 * address and package digest from the verify object. The terminal is never filled by that
 * constructor and stays null unless setTerminal is called.
 */
package com.elralix.webpay.bluetooth.datalink.bean;

import com.elralix.webpay.bluetooth.datalink.remote.bean.P_WebPosVerify;
import com.elralix.webpay.bluetooth.datalink.remote.bean.P_WebPosVerifyResponse;

public class VerifyInfo {
    /**
     * The only field neither constructor fills; it is set only through setTerminal.
     */
    private  String terminal;//	终端号
    private  String outorder;//	外部订单号
    private  String orderAmount;//	交易总金额
    private  String currCode;//	币种
    private  String cashier;
    private  String defgoodsid;//	默认货品编号
    private  String transType;//	交易类型
    private  String merId;//	商户号
    private  String organId;//	机构号
    private  String SoftVer;//	模块名称或版本号
    private  String UpdateId;//	软件版本更新批次号
    private  String DownUrl;//	下载地址
    private  String ZipMD5;//	软件包MD5
    /**
     * Filled from the response's getOrder(), not from getOutorder(), which goes to outorder
     * instead.
     */
    private String hkorder;//	订单号

    /**
     * Leaves every field null.
     */
    public VerifyInfo(){

    }

    /**
     * 由校验响应和校验信息构造
     */
    public  VerifyInfo(P_WebPosVerifyResponse response, P_WebPosVerify verify){
        // Both arguments are dereferenced without checks. A null response throws
        // NullPointerException here before any field is set. A null verify throws at the first
        // verify read, after the nine response fields are already copied.
        this.outorder=response.getOutorder();
        this.orderAmount=response.getOrderAmount();
        this.currCode=response.getCurrCode();
        this.cashier=response.getCashier();
        this.defgoodsid=response.getDefgoodsid();
        this.transType=response.getTransType();
        this.merId=response.getMerId();
        this.organId=response.getOrganId();
        this.hkorder=response.getOrder();

        // These four come only from the verify object; the response supplies none of the update
        // data.
        this.SoftVer=verify.getSoftVer();
        this.UpdateId=verify.getUpdateId();
        this.DownUrl=verify.getDownUrl();
        this.ZipMD5=verify.getZipMD5();
    }


    public String getOutorder() {
        return outorder;
    }

    public void setOutorder(String outorder) {
        this.outorder = outorder;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getCurrCode() {
        return currCode;
    }

    public void setCurrCode(String currCode) {
        this.currCode = currCode;
    }

    public String getCashier() {
        return cashier;
    }

    public void setCashier(String cashier) {
        this.cashier = cashier;
    }

    public String getDefgoodsid() {
        return defgoodsid;
    }

    public void setDefgoodsid(String defgoodsid) {
        this.defgoodsid = defgoodsid;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getMerId() {
        return merId;
    }

    public void setMerId(String merId) {
        this.merId = merId;
    }

    public String getOrganId() {
        return organId;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }

    public String getSoftVer() {
        return SoftVer;
    }

    public void setSoftVer(String softVer) {
        SoftVer = softVer;
    }

    public String getUpdateId() {
        return UpdateId;
    }

    public void setUpdateId(String updateId) {
        UpdateId = updateId;
    }

    public String getDownUrl() {
        return DownUrl;
    }

    public void setDownUrl(String downUrl) {
        DownUrl = downUrl;
    }

    public String getZipMD5() {
        return ZipMD5;
    }

    public void setZipMD5(String zipMD5) {
        ZipMD5 = zipMD5;
    }

    public String getHkorder() {
        return hkorder;
    }

    public void setHkorder(String hkorder) {
        this.hkorder = hkorder;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }
}
