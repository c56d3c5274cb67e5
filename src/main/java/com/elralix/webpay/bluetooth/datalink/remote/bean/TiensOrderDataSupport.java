/*
 * Holds one order response as plain mutable data. The outer object carries order-level values
 * (order number, print text, price, template type and three status codes) and links to a TransData
 * record with transaction, card, delivery and buyer details. GoodsData, with its nested Goods
 * items, describes goods totals and per-item prices, stock, category and photo text; the outer
 * class holds no field of that type. No method validates, parses or converts anything: each getter
 * returns the stored reference and each setter overwrites it, so numbers and codes stay strings
 * until a caller interprets them. Every class here implements Serializable with a fixed
 * serialVersionUID, and the nested classes are static, so each can be created and serialized
 * without an outer instance.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Filled field by field through setters. Fields left unset stay null, except templateType, which
 * defaults to 0, a value outside the codes listed on that field.
 */
public class TiensOrderDataSupport extends BaseResponse implements Serializable {

    /**
     * Kept at 1 so a serialized form still matches this class after compatible field changes.
     * Changing it makes previously serialized instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Response-level order number. It is a separate field from TransData's own HKOrderNo, so
     * setting one never updates the other.
     */
    private String HKOrderNo;
    private String PrintData;
    /**
     * The field has the same simple name as the nested TransData type. In an expression Java
     * resolves that name to the field, which is why the accessors below can read and assign it by
     * the bare name.
     */
    private TransData TransData;
    /**
     * Same field-and-type name sharing as TransData: in getCUPData and setCUPData the bare name
     * refers to this field.
     */
    private CUPData CUPData;

    /**
     * Kept as text exactly as supplied. Nothing here parses it, so decimal places and formatting
     * are whatever the source provided.
     */
    private String OrderPrice;
    private int templateType;//1微信，2支付宝,3银联,4现金
    /**
     * Status codes are strings, so compare them as text, e.g. "1".equals(getOrderExpStatus()),
     * which also copes with a status that was never set and is still null.
     */
    private String OrderExpStatus;//0订单当前正则受理，1订单已经受理，2.畅捷受理失败，3 中间件受理失败
    private String OrderFlowStatus;//0正在受理，1异步资金成功，2异步资金失败，3.冲正结束 4.异步资金交易冲正
    private String OdderTransStatus;

    public String getHKOrderNo() {
        return HKOrderNo;
    }

    public void setHKOrderNo(String HKOrderNo) {
        this.HKOrderNo = HKOrderNo;
    }

    public String getPrintData() {
        return PrintData;
    }

    public void setPrintData(String printData) {
        PrintData = printData;
    }

    public TransData getTransData() {
        return TransData;
    }

    public void setTransData(TransData transData) {
        TransData = transData;
    }

    public CUPData getCUPData() {
        return CUPData;
    }

    public void setCUPData(CUPData cUPData) {
        CUPData = cUPData;
    }

    /**
     * Returns 0 when no template type was ever set, because int fields default to 0.
     */
    public int getTemplateType() {
        return templateType;
    }

    public void setTemplateType(int templateType) {
        this.templateType = templateType;
    }


    public String getOrderPrice() {
        return OrderPrice;
    }

    public void setOrderPrice(String orderPrice) {
        OrderPrice = orderPrice;
    }

    public String getOrderExpStatus() {
        return OrderExpStatus;
    }

    public void setOrderExpStatus(String orderExpStatus) {
        OrderExpStatus = orderExpStatus;
    }

    public String getOrderFlowStatus() {
        return OrderFlowStatus;
    }

    public void setOrderFlowStatus(String orderFlowStatus) {
        OrderFlowStatus = orderFlowStatus;
    }

    public String getOdderTransStatus() {
        return OdderTransStatus;
    }

    public void setOdderTransStatus(String odderTransStatus) {
        OdderTransStatus = odderTransStatus;
    }

    /**
     * Transaction details for the order: institution, merchant and order identifiers, date and
     * time strings, card numbers, buyer and delivery contact fields and amounts, all as strings
     * with plain accessors. It has no toString override, so printing it shows only the class name
     * and hash code from Object.
     */
    public static class TransData implements Serializable {
        private static final long serialVersionUID = 1L;
        private String HKInstNo;// 所属机构号
        private String HKMerchNo;// 商户号
        private String OutOrderNo;
        /**
         * Distinct from the outer object's HKOrderNo. If callers read the order number from both
         * places, both must be filled.
         */
        private String HKOrderNo;// 第三方订单号
        private String HKVoidOrder;//第三方冲正订单号
        /**
         * Date and time are separate strings with no format checked here, so combining or parsing
         * them is up to the reader.
         */
        private String OrderDate;
        private String OrderTime;
        private String Currency;
        private String OrderType;// 请求类型
        private String OrderSrc;// 订单来源
        private String TransTime;//交易时间
        private String CardNo;// 创建订单实时返回的卡号
        /**
         * A separate card number field whose accessors sit at the end of the class. Nothing links
         * it to CardNo.
         */
        private String zyCardNo;
        private String RecvMan;// 收件人
        private String RecvManAddr;// 送货地址
        private String RecvManContactWay;// 收件人联系方式
        private String Telephone;// 固定电话
        private String E_mail;
        private String PostCode;
        /**
         * A second group of buyer fields follows. E_mail and Email, and PostCode and PostCode2,
         * are independent fields with separate accessors, so a value set through one is not
         * visible through the other.
         */
        private String BuyerName;
        private String DetailAddr2;
        private String BuyContactWay;
        private String FixedPhone2;
        private String Email;
        private String PostCode2;
        private String Carriage;
        private String IndentRemark;
        private String InvoiceInfo;
        private String ServiceFee;
        private String DeliverRemark;
        private String DeliverWay;
        /**
         * ChargeAmount, FreezeAmount and cardAccount are amounts held as text. Any arithmetic
         * needs parsing by the caller, e.g. new BigDecimal(getChargeAmount()), which throws on
         * null or non-numeric text.
         */
        private String ChargeAmount;
        private String FreezeAmount;
        private String cardAccount;//返回账户余额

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

        public void setHKOrderNo(String orderNo) {
            HKOrderNo = orderNo;
        }

        public String getHKVoidOrder() {
            return HKVoidOrder;
        }

        public void setHKVoidOrder(String orderNo) {
            HKVoidOrder = orderNo;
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

        public void setDeliverWay(String deliverWay) {
            DeliverWay = deliverWay;
        }

        public String getChargeAmount() {
            return ChargeAmount;
        }

        public void setChargeAmount(String chargeAmount) {
            ChargeAmount = chargeAmount;
        }

        public String getFreezeAmount() {
            return FreezeAmount;
        }

        public void setFreezeAmount(String freezeAmount) {
            FreezeAmount = freezeAmount;
        }

        public String getCardAccount() {
            return cardAccount;
        }

        public void setCardAccount(String cardAccount) {
            this.cardAccount = cardAccount;
        }

        public String getZyCardNo() {
            return zyCardNo;
        }

        public void setZyCardNo(String zyCardNo) {
            this.zyCardNo = zyCardNo;
        }
    }

    /**
     * Goods summary with totals kept as strings and the items in goodsList. Nothing checks that
     * TotalNum or TotalPrice agree with the list, so whoever fills this object must set them
     * consistently.
     */
    public static class GoodsData implements Serializable {

        private static final long serialVersionUID = 1L;

        private String MarketPrice;

        private String TotalNum;

        private String GoodsKinds;

        private String TotalPrice;

        /**
         * Stored by reference: setGoodsList keeps the caller's list and getGoodsList returns that
         * same list, so later changes to it show through this object. Java serialization succeeds
         * only if the list implementation is itself serializable, as each Goods is.
         */
        private List<Goods> goodsList;

        /**
         * Concatenates all five fields, printing null for any unset one. goodsList is rendered by
         * the list's own toString, which for standard lists such as ArrayList calls Goods.toString
         * on each element. For example, one item gives goodsList=[Goods [OutGoodsID=..., ...]].
         */
        @Override
        public String toString() {
            return "GoodsData [MarketPrice=" + MarketPrice + ", TotalNum=" + TotalNum + ", GoodsKinds=" + GoodsKinds + ", TotalPrice=" + TotalPrice + ", goodsList=" + goodsList + "]";
        }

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
         * One goods item with identifier, quantity, several price variants, stock, shelf and
         * category fields and photo text, all as strings. It carries its own HKMerchNo,
         * independent of the one in TransData.
         */
        public static class Goods implements Serializable {
            private static final long serialVersionUID = 1L;
            private String OutGoodsID;
            private String Num;
            private String DisCountPrice;
            private String GoodsPrice;
            private String Price;
            private String MemberPrice;
            private String Remark;
            private String GoodsName;
            private String StoreNum;
            private String shelfFlag;
            private String kindsName;
            private String isDefaultGoods;
            private String kindsNo;
            private String storeStauts;
            private String photoPath;
            private String photoName1;
            private String photoIntro1;
            private String GoodsIntro;
            private String HKMerchNo;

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
             * Lists all nineteen fields in declaration order, printing null for any unset field.
             * The string is rebuilt by concatenation on every call, so long intro or photo text
             * makes the result long as well.
             */
            @Override
            public String toString() {
                return "Goods [OutGoodsID=" + OutGoodsID + ", Num=" + Num + ", DisCountPrice=" + DisCountPrice + ", GoodsPrice=" + GoodsPrice + ", Price=" + Price + ", MemberPrice=" + MemberPrice + ", Remark=" + Remark + ", GoodsName=" + GoodsName + ", StoreNum=" + StoreNum + ", shelfFlag=" + shelfFlag + ", kindsName=" + kindsName
                        + ", isDefaultGoods=" + isDefaultGoods + ", kindsNo=" + kindsNo + ", storeStauts=" + storeStauts + ", photoPath=" + photoPath + ", photoName1=" + photoName1 + ", photoIntro1=" + photoIntro1 + ", GoodsIntro="
                        + GoodsIntro + ", HKMerchNo=" + HKMerchNo + "]";
            }
        }
    }
}
