/*
 * Builds and holds an order's detail data: an order number, a printable receipt string, a template
 * type and three nested parts (transaction fields, goods data and card-payment data), kept as a
 * Serializable bean that extends BaseResponse. Two static factories each read merchant and
 * terminal numbers from the "user_info" SharedPreferences and stamp the current time into a long
 * '|'-delimited receipt string. Each also concatenates a JSON string that Gson turns into a
 * CUPData object, and attaches an empty TransData. Neither factory sets GoodsData or templateType,
 * so these stay null and 0.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 订单详细数据 实体类
 */
public class OrderDataSupport extends BaseResponse implements Serializable {
    /**
     * Fixed at 1 so Java serialization does not derive a UID from the class shape. A stream
     * written before a field is added still reads back, with the new field left at its default.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The factories copy the OrderNo argument here as given. A null stays null here, while the
     * receipt text and the CUPData JSON get the literal word "null" from string concatenation.
     */
    private String HKOrderNo;            //订单号
    /**
     * Filled by the factories with text that mixes '|' separators and '\n' line breaks. Adding or
     * removing a '|' changes how many segments the string splits into.
     */
    private String PrintData;            //返回的着色塞打印数据 (由服务器组织字符串)
    /**
     * Neither factory sets this, and toString leaves it out, so it reads 0 unless setTemplateType
     * is called.
     */
    private int templateType;
    /**
     * The field has the same name as the nested type. With Gson's default naming the JSON key must
     * be exactly "TransData", and likewise for every capitalised field in this file.
     */
    private TransData TransData;        //客户填写或者是系统传过来的订单信息
    private GoodsData GoodsData;        //商品信息，无
    /**
     * Filled by the factories from a JSON string parsed with Gson, not from the network response.
     */
    private CUPData CUPData;            //手机刷卡、被扫由手机端组包

    /**
     * Returns a new instance for a bank-card order, pulling merchant and terminal numbers from
     * preferences and using the current time. A null context fails at the preferences lookup
     * before anything is built.
     */
    public static OrderDataSupport getNomalOrderDataSupport(Context context, String OrderNo, String amount) {
        // Mode 0 is Context.MODE_PRIVATE. Each getString below falls back to its literal default
        // when the key is absent, so a device with no stored "loginHKMerchNo" prints and sends
        // that default merchant number.
        SharedPreferences settings = context.getSharedPreferences("user_info", 0);
        Date date = new Date();
        // A new formatter is created on each call, so no formatter instance is shared between
        // threads. HH is the 24-hour clock, so a call at 2:05:09 PM gives 14:05:09. This one value
        // fills both the 打印时间 and 交易时间 lines of the second receipt body.
        String time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
        OrderDataSupport ods = new OrderDataSupport();
        ods.setHKOrderNo(OrderNo);
        // The opening '|' segments and the whole first receipt body are fixed literals, including
        // their order number and timestamps; OrderNo and time do not reach them. Tokens such as
        // %cardno% and %amount% stay literal, because nothing in this method replaces them.
        String PrintData = "000000000000001|0919030511816353|200|2||||";
        PrintData += "商户名称:test01| | |1|";
        // Only the second body takes live values: the merchant number from preferences, OrderNo
        // and the formatted time. With OrderNo "A1" it contains the line "单号:A1". The amount
        // argument never enters this text, so its amount line stays "RMB%amount%".
        PrintData += "商户名称:test01\n"
                + "演示平台ID:000000000000001" + "\n"
                + "收银机编号:%terminalid%" + "\n"
                + "银联商户号:" + "104440173990272" + "\n"
                + "银联终端号:" + "  " + "操作员号:" + "01"+ "\n"
                + "订单号:" + "0919030511816353" + "\n"
                + "业务类别:" + "消费" + "\n"
                + "支付方式:" + "银行卡" + "\n"
                + "银行卡号:" + "%cardno%" + "\n"
                + "参考号:" + "%referno%" + "\n"
                + "授权号:" + "%authno%" + "\n"
                + "交易时间:" + "2014/09/19 18:17:27" + "\n"
                + "交易金额:" + "RMB%amount%" + "\n"
                + "备注:" + "重打印" + "\n"
                + "打印时间:" + "2014/09/19 18:18:39" + "\n"
                + " （本人同意支付上述款项）"
                + "|0021|"
                + " ||         签  购  单"
                + "\n"
                + "|签名:" + "\n"
                + " " + "\n"
                + " " + "\n"
                + "云收银—全能电子交易管家" + "\n"
                + "--------------------------------"
                + "|N+1+消费+000000000000001##81837ADC2DA22C66291B74A1F392F79B"
                + "||          签  购  单"
                + "\n"
                + "--------------------------------"
                + "\n"
                + "商户名称:test01" + "\n"
                + "商户号:"+settings.getString("loginHKMerchNo", "104440173990272")+ "\n"
                + "终端号:" + "%terminalid%"
                + " 操作员号:" + "01"+ "\n"
                + "单号:" + OrderNo + "\n"
                + "支付方式:" + "银行卡" + "\n"
                + "打印时间:" + time + "\n"
                + "备注:" + "重打印" + "\n"
                + "--------------------------------"
                + "\n"
                + "发卡机构:" + "%issuer%"+ "\n"
                + "收单机构:" + "%acquirer%"+ "\n"
                + "卡号:" + "%cardno%" + "\n"
                + "交易类型:" + "消费" + "\n"
                + "卡有效期:" + "%expired%" + "\n"
                + "参考号:" + "%referno%" + "\n"
                + "授权码:" + " " + "\n"
                + "批次号:" + "%batch%"
                + "  凭证号:" + "%authno%" + "\n"
                + "交易时间:" + time + "\n"
                + "交易金额:"
                + "RMB%amount%" + "\n"
                + "--------------------------------"
                + "|本人确认以上交易，同意将其计入"
                + "\n"
                + "本卡账户 签名(SIGNATURE):" + "\n"
                + " " + "\n"
                + " " + "\n"
                + "  " + "云收银—全能电子交易管家"
                +"|1E6D5B46|";
        // From here on the receipt text is fixed, and amount is used only in the CUPData JSON
        // below.
        ods.setPrintData(PrintData);
        // OrderNo, amount and the stored terminal number are placed between quotes without
        // escaping. With amount "12.50" the JSON holds "CUPAmount":"12.50", and a null amount
        // gives "CUPAmount":"null". A value containing a double quote or backslash makes the text
        // invalid JSON, and Gson then throws JsonSyntaxException out of this method.
        String CUPData = "{\"CUPOrderNo\":" + "\"" + OrderNo + "\", \"CUPCardExpDate\":" + "\"" + "\", \"CUPTermNo\":"
                + "\"" + "33150021"
                + "\", \"CUPAuth\":" + "\"" + "\", \"CUPRetDate\":" + "\"" + "\", \"CupHKTermNo\":"
                + "\"" + settings.getString("HKTermNo", "00000000") + "\", \"CUPCardNo\":" + "\""
                + "\", \"CUPMerchNo\":" + "\"" + "812331545110014"
                + "\", \"CUPIssueInst\":" + "\"" + "\", \"CUPVoidOrderNo\":" + "\""
                + "                    " + "\", \"CUPBatchNo\":" + "\""
                + "\", \"CUPSettleDate\":" + "\"" + "\", \"CUPRecvInst\":" + "\""
                + "\", \"CUPPntylqb\":" + "\"" + "\", \"CUPTransMid\":"
                + settings.getString("loginHKMerchNo", "104440173990272")
                + ", \"CUPUserName\":" + "\"" + "                        "
                + "\", \"CUPRetRefnumber\":" + "\"" + "0AD59A39" + "\", \"CUPTransTid\":" + "\""
                + "\", \"CUPRefNo\":" + "\"" + "\", \"CUPAmount\":"
                + "\"" + amount + "\", \"CUPTermSerial\":" + "\""
                + "\", \"CUPVoidTermSerial\":" + "\"" + "      "
                + "\", \"CUPRetCode\":" + "\"" + "00" + "\", \"CUPTime\":" + "\""
                + "2014/09/19 18:17:27" + "\"}";
        // A new Gson is created on each call, so no Gson instance is shared between callers.
        Gson gson = new Gson();
        // The full package name is needed because the local String named CUPData obscures the
        // nested type of the same name. A bare CUPData.class would resolve to the variable and
        // would not compile.
        ods.setCUPData(gson.fromJson(CUPData, com.elralix.webpay.bluetooth.datalink.remote.bean.CUPData.class));

        // An empty TransData, so getTransData on the result is non-null but every field inside it
        // is null.
        ods.setTransData(new TransData());

        // GoodsData is still null at this point, so callers must check getGoodsData before using
        // it.
        return ods;
    }

    /**
     * Builds the same order as getNomalOrderDataSupport, step for step. The only difference is the
     * 支付方式 line in the second receipt body, which reads 卓越卡 here instead of 银行卡. A layout change
     * made in one factory must be repeated in the other to keep the two receipts aligned.
     */
    public static OrderDataSupport getZYKOrderDataSupport(Context context, String OrderNo, String amount) {
        // Same lookup as in the other factory, with the same literal defaults when a key is
        // missing.
        SharedPreferences settings = context.getSharedPreferences("user_info", 0);
        Date date = new Date();
        // Same 24-hour format. The formatted time goes into both time lines of the second body, as
        // it does in the other factory.
        String time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
        OrderDataSupport ods = new OrderDataSupport();
        ods.setHKOrderNo(OrderNo);
        // Header segments and the first body match the other factory character for character.
        String PrintData = "000000000000001|0919030511816353|200|2||||";
        PrintData += "商户名称:test01| | |1|";
        // The second body differs from getNomalOrderDataSupport only in its 支付方式 value. The %…%
        // tokens stay unreplaced here as well.
        PrintData += "商户名称:test01\n"
                + "演示平台ID:000000000000001" + "\n"
                + "收银机编号:%terminalid%" + "\n"
                + "银联商户号:" + "104440173990272" + "\n"
                + "银联终端号:" + "  " + "操作员号:" + "01"+ "\n"
                + "订单号:" + "0919030511816353" + "\n"
                + "业务类别:" + "消费" + "\n"
                + "支付方式:" + "银行卡" + "\n"
                + "银行卡号:" + "%cardno%" + "\n"
                + "参考号:" + "%referno%" + "\n"
                + "授权号:" + "%authno%" + "\n"
                + "交易时间:" + "2014/09/19 18:17:27" + "\n"
                + "交易金额:" + "RMB%amount%" + "\n"
                + "备注:" + "重打印" + "\n"
                + "打印时间:" + "2014/09/19 18:18:39" + "\n"
                + " （本人同意支付上述款项）"
                + "|0021|"
                + " ||         签  购  单"
                + "\n"
                + "|签名:" + "\n"
                + " " + "\n"
                + " " + "\n"
                + "云收银—全能电子交易管家" + "\n"
                + "--------------------------------"
                + "|N+1+消费+000000000000001##81837ADC2DA22C66291B74A1F392F79B"
                + "||          签  购  单"
                + "\n"
                + "--------------------------------"
                + "\n"
                + "商户名称:test01" + "\n"
                + "商户号:"+settings.getString("loginHKMerchNo", "104440173990272")+ "\n"
                + "终端号:" + "%terminalid%"
                + " 操作员号:" + "01"+ "\n"
                + "单号:" + OrderNo + "\n"
                + "支付方式:" + "卓越卡" + "\n"
                + "打印时间:" + time + "\n"
                + "备注:" + "重打印" + "\n"
                + "--------------------------------"
                + "\n"
                + "发卡机构:" + "%issuer%"+ "\n"
                + "收单机构:" + "%acquirer%"+ "\n"
                + "卡号:" + "%cardno%" + "\n"
                + "交易类型:" + "消费" + "\n"
                + "卡有效期:" + "%expired%" + "\n"
                + "参考号:" + "%referno%" + "\n"
                + "授权码:" + " " + "\n"
                + "批次号:" + "%batch%"
                + "  凭证号:" + "%authno%" + "\n"
                + "交易时间:" + time + "\n"
                + "交易金额:"
                + "RMB%amount%" + "\n"
                + "--------------------------------"
                + "|本人确认以上交易，同意将其计入"
                + "\n"
                + "本卡账户 签名(SIGNATURE):" + "\n"
                + " " + "\n"
                + " " + "\n"
                + "  " + "云收银—全能电子交易管家"
                +"|1E6D5B46|";
        ods.setPrintData(PrintData);
        // Character for character the same JSON as the other factory, so the same escaping and
        // null behaviour applies to OrderNo and amount.
        String CUPData = "{\"CUPOrderNo\":" + "\"" + OrderNo + "\", \"CUPCardExpDate\":" + "\"" + "\", \"CUPTermNo\":"
                + "\"" + "33150021"
                + "\", \"CUPAuth\":" + "\"" + "\", \"CUPRetDate\":" + "\"" + "\", \"CupHKTermNo\":"
                + "\"" + settings.getString("HKTermNo", "00000000") + "\", \"CUPCardNo\":" + "\""
                + "\", \"CUPMerchNo\":" + "\"" + "812331545110014"
                + "\", \"CUPIssueInst\":" + "\"" + "\", \"CUPVoidOrderNo\":" + "\""
                + "                    " + "\", \"CUPBatchNo\":" + "\""
                + "\", \"CUPSettleDate\":" + "\"" + "\", \"CUPRecvInst\":" + "\""
                + "\", \"CUPPntylqb\":" + "\"" + "\", \"CUPTransMid\":"
                + settings.getString("loginHKMerchNo", "104440173990272")
                + ", \"CUPUserName\":" + "\"" + "                        "
                + "\", \"CUPRetRefnumber\":" + "\"" + "0AD59A39" + "\", \"CUPTransTid\":" + "\""
                + "\", \"CUPRefNo\":" + "\"" + "\", \"CUPAmount\":"
                + "\"" + amount + "\", \"CUPTermSerial\":" + "\""
                + "\", \"CUPVoidTermSerial\":" + "\"" + "      "
                + "\", \"CUPRetCode\":" + "\"" + "00" + "\", \"CUPTime\":" + "\""
                + "2014/09/19 18:17:27" + "\"}";
        Gson gson = new Gson();
        // The fully qualified class literal is needed for the same reason as in the other factory:
        // the local String CUPData obscures the type name.
        ods.setCUPData(gson.fromJson(CUPData, com.elralix.webpay.bluetooth.datalink.remote.bean.CUPData.class));

        // Gives the same empty, non-null TransData as the other factory.
        ods.setTransData(new TransData());

        return ods;
    }

    /**
     * Plain accessors follow; none of them validates input or converts formats.
     */
    public String getHKOrderNo() {
        return HKOrderNo;
    }

    public void setHKOrderNo(String hKOrderNo) {
        HKOrderNo = hKOrderNo;
    }

    public String getPrintData() {
        return PrintData;
    }

    public void setPrintData(String printData) {
        PrintData = printData;
    }

    /**
     * Returns the stored reference itself, so changes made through it show up in this order.
     */
    public TransData getTransData() {
        return TransData;
    }

    public void setTransData(TransData transData) {
        TransData = transData;
    }

    public GoodsData getGoodsData() {
        return GoodsData;
    }

    public void setGoodsData(GoodsData goodsData) {
        GoodsData = goodsData;
    }

    public CUPData getCUPData() {
        return CUPData;
    }

    /**
     * The parameter has a different name from the field so the assignment targets the field; the
     * same pattern holds for every setter in this file.
     */
    public void setCUPData(CUPData cUPData) {
        CUPData = cUPData;
    }

    public int getTemplateType() {
        return templateType;
    }

    public void setTemplateType(int templateType) {
        this.templateType = templateType;
    }

    /**
     * Prints PrintData in full, so the output is very long. It calls each nested part's toString,
     * which shows "null" for the GoodsData the factories never set. templateType is not printed.
     */
    @Override
    public String toString() {
        return "OrderDataSupport [HKOrderNo=" + HKOrderNo + ", PrintData=" + PrintData + ", TransData=" + TransData
                + ", GoodsData=" + GoodsData + ", CUPData=" + CUPData + "]";
    }

    /**
     * 商品信息，无
     *
     */
    public static class GoodsData implements Serializable{
        /**
         * Fixed so serialized goods data stays readable after fields are added, as in the
         * enclosing class.
         */
        private static final long serialVersionUID = 1L;
        /**
         * Prices and counts are all held as Strings, so a caller must parse them before doing
         * arithmetic. A null or non-numeric value only shows up at that parse.
         */
        private String MarketPrice;			//市场价
        private String TotalNum;				//商品总数量
        private String GoodsKinds;			//商品种类
        private String TotalPrice;			//购物车总价，总计=(总计-优惠券+运费+服务费)
        /**
         * Null until setGoodsList is called. The stored list is kept and returned as the same
         * reference, so later changes to it show through getGoodsList.
         */
        private List<Goods> goodsList;

        public String getMarketPrice() {
            return MarketPrice;
        }

        public void setMarketPrice(String marketPrice) {
            MarketPrice = marketPrice;
        }

        public String getTotalNum() {
            return TotalNum;
        }

        public void setTotalNum(String totalNum) {
            TotalNum = totalNum;
        }

        public String getGoodsKinds() {
            return GoodsKinds;
        }

        public void setGoodsKinds(String goodsKinds) {
            GoodsKinds = goodsKinds;
        }

        public String getTotalPrice() {
            return TotalPrice;
        }

        public void setTotalPrice(String totalPrice) {
            TotalPrice = totalPrice;
        }

        public List<Goods> getGoodsList() {
            return goodsList;
        }

        public void setGoodsList(List<Goods> goodsList) {
            this.goodsList = goodsList;
        }

        /**
         * Prints goodsList through List.toString, which in turn calls each Goods.toString.
         */
        @Override
        public String toString() {
            return "GoodsData [MarketPrice=" + MarketPrice + ", TotalNum=" + TotalNum + ", GoodsKinds=" + GoodsKinds
                    + ", TotalPrice=" + TotalPrice + ", goodsList=" + goodsList + "]";
        }

        /**
         * One goods line item. Every field is a String, including quantities and prices, so Num
         * and GoodsPrice must be parsed before use in any calculation.
         */
        public static class Goods implements Serializable{
            /**
             * Fixed so the serialized form stays compatible when fields change.
             */
            private static final long serialVersionUID = 1L;
            private String OutGoodsID;	//线上线下商家商品编号
            private String Num;			//商品数量
            private String DisCountPrice;	//优惠价格
            private String GoodsPrice;	//商品单价
            private String Price;			//原价
            private String MemberPrice;	//会员价
            private String Remark;		//商品信息描述(商品备注，包括颜色尺寸等)
            private String GoodsName;		//商品名称
            private String StoreNum;		//剩余库存
            private String shelfFlag;	//商品上下架标识
            /**
             * These fields, like the others here, are only stored, passed through their getters
             * and setters unchanged, and printed by toString.
             */
            private String kindsName;
            private String isDefaultGoods;
            private String kindsNo;
            private String storeStauts;
            private String photoPath;
            private String photoName1;
            private String photoIntro1;		//商品说明
            private String GoodsIntro;	//商品大类说明
            /**
             * Held separately from the merchant number in TransData; nothing here keeps the two in
             * step.
             */
            private String HKMerchNo;		//商户号

            public String getOutGoodsID() {
                return OutGoodsID;
            }

            public void setOutGoodsID(String outGoodsID) {
                OutGoodsID = outGoodsID;
            }

            public String getNum() {
                return Num;
            }

            public void setNum(String num) {
                Num = num;
            }

            public String getDisCountPrice() {
                return DisCountPrice;
            }

            public void setDisCountPrice(String disCountPrice) {
                DisCountPrice = disCountPrice;
            }

            public String getGoodsPrice() {
                return GoodsPrice;
            }

            public void setGoodsPrice(String goodsPrice) {
                GoodsPrice = goodsPrice;
            }

            public String getPrice() {
                return Price;
            }

            public void setPrice(String price) {
                Price = price;
            }

            public String getMemberPrice() {
                return MemberPrice;
            }

            public void setMemberPrice(String memberPrice) {
                MemberPrice = memberPrice;
            }

            public String getRemark() {
                return Remark;
            }

            public void setRemark(String remark) {
                Remark = remark;
            }

            public String getGoodsName() {
                return GoodsName;
            }

            public void setGoodsName(String goodsName) {
                GoodsName = goodsName;
            }

            public String getStoreNum() {
                return StoreNum;
            }

            public void setStoreNum(String storeNum) {
                StoreNum = storeNum;
            }

            public String getShelfFlag() {
                return shelfFlag;
            }

            public void setShelfFlag(String shelfFlag) {
                this.shelfFlag = shelfFlag;
            }

            public String getKindsName() {
                return kindsName;
            }

            public void setKindsName(String kindsName) {
                this.kindsName = kindsName;
            }

            public String getIsDefaultGoods() {
                return isDefaultGoods;
            }

            public void setIsDefaultGoods(String isDefaultGoods) {
                this.isDefaultGoods = isDefaultGoods;
            }

            public String getKindsNo() {
                return kindsNo;
            }

            public void setKindsNo(String kindsNo) {
                this.kindsNo = kindsNo;
            }

            public String getStoreStauts() {
                return storeStauts;
            }

            public void setStoreStauts(String storeStauts) {
                this.storeStauts = storeStauts;
            }

            public String getPhotoPath() {
                return photoPath;
            }

            public void setPhotoPath(String photoPath) {
                this.photoPath = photoPath;
            }

            public String getPhotoName1() {
                return photoName1;
            }

            public void setPhotoName1(String photoName1) {
                this.photoName1 = photoName1;
            }

            public String getPhotoIntro1() {
                return photoIntro1;
            }

            public void setPhotoIntro1(String photoIntro1) {
                this.photoIntro1 = photoIntro1;
            }

            public String getGoodsIntro() {
                return GoodsIntro;
            }

            public void setGoodsIntro(String goodsIntro) {
                GoodsIntro = goodsIntro;
            }

            public String getHKMerchNo() {
                return HKMerchNo;
            }

            public void setHKMerchNo(String hKMerchNo) {
                HKMerchNo = hKMerchNo;
            }

            /**
             * Lists every field in declaration order, with null fields printed as "null".
             */
            @Override
            public String toString() {
                return "Goods [OutGoodsID=" + OutGoodsID + ", Num=" + Num + ", DisCountPrice=" + DisCountPrice
                        + ", GoodsPrice=" + GoodsPrice + ", Price=" + Price + ", MemberPrice=" + MemberPrice
                        + ", Remark=" + Remark + ", GoodsName=" + GoodsName + ", StoreNum=" + StoreNum + ", shelfFlag="
                        + shelfFlag + ", kindsName=" + kindsName + ", isDefaultGoods=" + isDefaultGoods + ", kindsNo="
                        + kindsNo + ", storeStauts=" + storeStauts + ", photoPath=" + photoPath + ", photoName1="
                        + photoName1 + ", photoIntro1=" + photoIntro1 + ", GoodsIntro=" + GoodsIntro + ", HKMerchNo="
                        + HKMerchNo + "]";
            }

        }
    }

    /**
     * 客户填写或者是系统传过来的订单信息
     *
     */
    public static class TransData implements Serializable{
        /**
         * Fixed for the same serialization reason as the other nested types.
         */
        private static final long serialVersionUID = 1L;
        private String HKInstNo;	//商家机构号
        private String HKMerchNo;	//商家号
        private String OutOrderNo;	//订单号	原系统的一笔交易号，本系统没有
        private String HKOrderNo;	//订单号
        private String HKVoidOrder;	//冲销订单号	支付撤销时需要填
        /**
         * The date and time fields are plain Strings. Nothing in this class checks them against
         * the formats noted beside them.
         */
        private String OrderDate;	//订单日期	yyyyMMdd
        private String OrderTime;	//订单时间	hhmmss
        private String Currency;		//币种		RMB
        private String OrderType;	//接口类型
        private String OrderSrc;		//订单来源
        private String TransTime;	//交易时间	yyyyMMddhhmmss
        private String CardNo;		//用户卡号
        private String RecvMan;		//"收货人"
        private String RecvManAddr;	//"收货人地址"
        private String RecvManContactWay;	//"收货人联系方式"
        private String Telephone;		//"联系电话"
        /**
         * E_mail and Email are separate fields, as are PostCode and PostCode2. With Gson's default
         * naming each maps to its own JSON key, so a value set on one never appears in the other.
         */
        private String E_mail;		//"电子信箱"
        private String PostCode;		//"邮政编码"
        private String BuyerName;	//"购买者姓名"
        private String DetailAddr2;	//"购买者地址；GoodsData中为空，则返回此信息"
        private String BuyContactWay;		//"购买者联系方式；GoodsData中为空，则返回此信息"
        private String FixedPhone2;	//"固定电话"
        private String Email;		//"电子邮箱"
        private String PostCode2;	//"邮政编码"
        /**
         * Carriage and ServiceFee are Strings, like the goods prices, and must be parsed before
         * any total is computed from them.
         */
        private String Carriage;		//"运费"
        private String IndentRemark;	//"订单备注；"
        private String InvoiceInfo;	//"发票信息；"
        private String ServiceFee;	//"服务费"
        private String DeliverRemark;//"配送备注"
        private String DeliverWay;	//"配送方式"

        public String getHKInstNo() {
            return HKInstNo;
        }

        public void setHKInstNo(String hKInstNo) {
            HKInstNo = hKInstNo;
        }

        public String getHKMerchNo() {
            return HKMerchNo;
        }

        public void setHKMerchNo(String hKMerchNo) {
            HKMerchNo = hKMerchNo;
        }

        public String getOutOrderNo() {
            return OutOrderNo;
        }

        public void setOutOrderNo(String outOrderNo) {
            OutOrderNo = outOrderNo;
        }

        public String getHKOrderNo() {
            return HKOrderNo;
        }

        public void setHKOrderNo(String hKOrderNo) {
            HKOrderNo = hKOrderNo;
        }

        public String getHKVoidOrder() {
            return HKVoidOrder;
        }

        public void setHKVoidOrder(String hKVoidOrder) {
            HKVoidOrder = hKVoidOrder;
        }

        public String getOrderDate() {
            return OrderDate;
        }

        public void setOrderDate(String orderDate) {
            OrderDate = orderDate;
        }

        public String getOrderTime() {
            return OrderTime;
        }

        public void setOrderTime(String orderTime) {
            OrderTime = orderTime;
        }

        public String getCurrency() {
            return Currency;
        }

        public void setCurrency(String currency) {
            Currency = currency;
        }

        public String getOrderType() {
            return OrderType;
        }

        public void setOrderType(String orderType) {
            OrderType = orderType;
        }

        public String getOrderSrc() {
            return OrderSrc;
        }

        public void setOrderSrc(String orderSrc) {
            OrderSrc = orderSrc;
        }

        public String getTransTime() {
            return TransTime;
        }

        public void setTransTime(String transTime) {
            TransTime = transTime;
        }

        public String getCardNo() {
            return CardNo;
        }

        public void setCardNo(String cardNo) {
            CardNo = cardNo;
        }

        public String getRecvMan() {
            return RecvMan;
        }

        public void setRecvMan(String recvMan) {
            RecvMan = recvMan;
        }

        public String getRecvManAddr() {
            return RecvManAddr;
        }

        public void setRecvManAddr(String recvManAddr) {
            RecvManAddr = recvManAddr;
        }

        public String getRecvManContactWay() {
            return RecvManContactWay;
        }

        public void setRecvManContactWay(String recvManContactWay) {
            RecvManContactWay = recvManContactWay;
        }

        public String getTelephone() {
            return Telephone;
        }

        public void setTelephone(String telephone) {
            Telephone = telephone;
        }

        public String getE_mail() {
            return E_mail;
        }

        public void setE_mail(String e_mail) {
            E_mail = e_mail;
        }

        public String getPostCode() {
            return PostCode;
        }

        public void setPostCode(String postCode) {
            PostCode = postCode;
        }

        public String getBuyerName() {
            return BuyerName;
        }

        public void setBuyerName(String buyerName) {
            BuyerName = buyerName;
        }

        public String getDetailAddr2() {
            return DetailAddr2;
        }

        public void setDetailAddr2(String detailAddr2) {
            DetailAddr2 = detailAddr2;
        }

        public String getBuyContactWay() {
            return BuyContactWay;
        }

        public void setBuyContactWay(String buyContactWay) {
            BuyContactWay = buyContactWay;
        }

        public String getFixedPhone2() {
            return FixedPhone2;
        }

        public void setFixedPhone2(String fixedPhone2) {
            FixedPhone2 = fixedPhone2;
        }

        public String getEmail() {
            return Email;
        }

        public void setEmail(String email) {
            Email = email;
        }

        public String getPostCode2() {
            return PostCode2;
        }

        public void setPostCode2(String postCode2) {
            PostCode2 = postCode2;
        }

        public String getCarriage() {
            return Carriage;
        }

        public void setCarriage(String carriage) {
            Carriage = carriage;
        }

        public String getIndentRemark() {
            return IndentRemark;
        }

        public void setIndentRemark(String indentRemark) {
            IndentRemark = indentRemark;
        }

        public String getInvoiceInfo() {
            return InvoiceInfo;
        }

        public void setInvoiceInfo(String invoiceInfo) {
            InvoiceInfo = invoiceInfo;
        }

        public String getServiceFee() {
            return ServiceFee;
        }

        public void setServiceFee(String serviceFee) {
            ServiceFee = serviceFee;
        }

        public String getDeliverRemark() {
            return DeliverRemark;
        }

        public void setDeliverRemark(String deliverRemark) {
            DeliverRemark = deliverRemark;
        }

        public String getDeliverWay() {
            return DeliverWay;
        }

        /**
         * The last plain setter; like the others, it stores the argument unchanged, null included.
         */
        public void setDeliverWay(String deliverWay) {
            DeliverWay = deliverWay;
        }

        /**
         * Prints every TransData field in declaration order, so a TransData from the factories
         * shows "null" for all of them.
         */
        @Override
        public String toString() {
            return "TransData [HKInstNo=" + HKInstNo + ", HKMerchNo=" + HKMerchNo
                    + ", OutOrderNo=" + OutOrderNo + ", HKOrderNo=" + HKOrderNo
                    + ", HKVoidOrder=" + HKVoidOrder + ", OrderDate=" + OrderDate
                    + ", OrderTime=" + OrderTime + ", Currency=" + Currency
                    + ", OrderType=" + OrderType + ", OrderSrc=" + OrderSrc
                    + ", TransTime=" + TransTime + ", CardNo=" + CardNo
                    + ", RecvMan=" + RecvMan + ", RecvManAddr=" + RecvManAddr
                    + ", RecvManContactWay=" + RecvManContactWay
                    + ", Telephone=" + Telephone + ", E_mail=" + E_mail
                    + ", PostCode=" + PostCode + ", BuyerName=" + BuyerName
                    + ", DetailAddr2=" + DetailAddr2 + ", BuyContactWay="
                    + BuyContactWay + ", FixedPhone2=" + FixedPhone2
                    + ", Email=" + Email + ", PostCode2=" + PostCode2
                    + ", Carriage=" + Carriage + ", IndentRemark="
                    + IndentRemark + ", InvoiceInfo=" + InvoiceInfo
                    + ", ServiceFee=" + ServiceFee + ", DeliverRemark="
                    + DeliverRemark + ", DeliverWay=" + DeliverWay + "]";
        }
    }
}
