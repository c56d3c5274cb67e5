/*
 * Plain serializable data holder with no logic of its own: each private field has a getter and
 * setter that store and return the value unchanged. It carries merchant number and name, user
 * name, pay authority, total price as text, a list of goods entries, software version, download
 * URL and zip MD5, plus order ids, terminal and an int type, alongside whatever BaseRequest adds.
 */
package cn.com.fentatra.webpayplugin.bean;

import java.io.Serializable;
import java.util.List;

public class VerifyBean extends BaseRequest implements Serializable {
    /**
     * Fixed serialization version; Java serialization rejects a stream whose stored value differs,
     * so change it only if old serialized data should stop loading.
     */
    private static final long serialVersionUID = 1L;
    private String HKMerchNo; // 商户号
    private String HKMerchName; // 商户名称
    private String UserName; // 用户名
    private String PayAuthority;
    /**
     * Price is kept as a String, so no numeric parsing or rounding happens in this bean.
     */
    private String TotalPrice; // 总价
    /**
     * The getter returns and the setter stores this exact reference, so later changes a caller
     * makes to the list are seen through the bean.
     */
    private List<OrderData.SingleOrderData.GoodsData.Goods> list;
    private String SoftVer; // 软件版本
    private String DownUrl; // URL
    private String ZipMD5; // MD5校验代码

    private String hkorder;
    private String terminal;
    /**
     * Primitive int, so a type that was never set reads as 0 rather than null.
     */
    private int type;
    private String outorder;

    public String getHKMerchNo() {
        return HKMerchNo;
    }

    public void setHKMerchNo(String merchNo) {
        this.HKMerchNo = merchNo;
    }

    public String getHKMerchName() {
        return HKMerchName;
    }

    public void setHKMerchName(String merchName) {
        this.HKMerchName = merchName;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        this.UserName = userName;
    }

    public String getPayAuthority() {
        return PayAuthority;
    }

    public void setPayAuthority(String payAuthority) {
        this.PayAuthority = payAuthority;
    }

    public String getTotalPrice() {
        return TotalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.TotalPrice = totalPrice;
    }

    public List<OrderData.SingleOrderData.GoodsData.Goods> getList() {
        return list;
    }

    public void setList(List<OrderData.SingleOrderData.GoodsData.Goods> list) {
        this.list = list;
    }

    public String getSoftVer() {
        return SoftVer;
    }

    public void setSoftVer(String softVer) {
        this.SoftVer = softVer;
    }

    public String getDownUrl() {
        return DownUrl;
    }

    public void setDownUrl(String downUrl) {
        this.DownUrl = downUrl;
    }

    public String getZipMD5() {
        return ZipMD5;
    }

    public void setZipMD5(String zipMD5) {
        this.ZipMD5 = zipMD5;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOutorder() {
        return outorder;
    }

    public void setOutorder(String outorder) {
        this.outorder = outorder;
    }
}
