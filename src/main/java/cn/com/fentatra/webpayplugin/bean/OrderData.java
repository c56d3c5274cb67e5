/*
 * Models a batch of orders as a tree of serializable holders: OrderData keeps a list of
 * SingleOrderData entries. Each entry carries print data, a sign value, a pay-type code, a
 * group-purchase lock code, one TransData record of order, party and delivery details, and one
 * GoodsData summary that holds a list of Goods line items. Every leaf value is a String, and no
 * setter parses, trims or checks what it receives, so numeric codes and amounts mean something
 * only to callers. Each toString calls the nested toString methods, which gives one nested text
 * dump of the whole tree for logging.
 */
package cn.com.fentatra.webpayplugin.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds only the order list to what BaseRequest provides. Serializing works only while every object
 * in the tree is serializable. The nested types all implement Serializable, but a non-serializable
 * List passed to setSingleOrderDatas or setGoodsList makes ObjectOutputStream throw
 * NotSerializableException.
 */
public class OrderData extends BaseRequest implements Serializable{

	 /**
	  * Changing this value makes streams written with the old value fail to deserialize with
	  * InvalidClassException.
	  */
	 private static final long serialVersionUID = 1L;

	 /**
	  * Starts as an empty ArrayList, so a fresh OrderData can be filled with
	  * getSingleOrderDatas().add(...) without a null check. The getter hands out this same list
	  * object, so changes made through it change this request; only setSingleOrderDatas can make
	  * it null.
	  */
	 private List<SingleOrderData> singleOrderDatas=new ArrayList<>();

	public List<SingleOrderData> getSingleOrderDatas() {
		return singleOrderDatas;
	}

	/**
	 * Keeps the caller's list object as is, so later changes to that list show up here. Passing
	 * null makes getSingleOrderDatas return null and toString print singleOrderDatas=null.
	 */
	public void setSingleOrderDatas(List<SingleOrderData> singleOrderDatas) {
		this.singleOrderDatas = singleOrderDatas;
	}
	
	 @Override
	public String toString() {
		// Prints only the list, not anything held by BaseRequest. Each entry appears through
		// SingleOrderData.toString, and an empty list prints as OrderData [singleOrderDatas=[]].
		return "OrderData [singleOrderDatas=" + singleOrderDatas + "]";
	}



	/**
	 * One order entry in the batch. Its fields begin with capital letters, so they read the same
	 * as the labels toString prints. All six start null, and the code requires none of them to be
	 * set.
	 */
	public static class  SingleOrderData implements Serializable{
		 private static final long serialVersionUID = 1L;

		private  	
		String		 	PrintData;
		private 	
		String          Sign;
		/**
		 * Kept as text although the trailing comment splits it by numeric value, so compare it
		 * after Integer.parseInt. String order differs: "9".compareTo("20") is positive even
		 * though 9 is below 20.
		 */
		private 	
		String          PayWay;    //支付类型 小于20：银联全渠道    大于20：微信或者支付宝
		/**
		 * Holds the codes "0", "1" or "2" as text; nothing here rejects other values or null.
		 */
		private 	
		String          CheckState;   //团购锁定状态：0 非团购；1  未锁定； 2 已锁定
		
		/**
		 * Inside SingleOrderData a bare TransData or GoodsData in an expression means this field,
		 * because Java picks a variable over a type for an ambiguous simple name. Reaching the
		 * nested type in an expression needs a qualified name such as SingleOrderData.TransData.
		 */
		private 
		TransData       TransData;
		
		private 
		GoodsData       GoodsData;
		

		public String getPrintData() {
			return PrintData;
		}

		public void setPrintData(String printData) {
			PrintData = printData;
		}

		public String getSign() {
			return Sign;
		}

		public void setSign(String sign) {
			Sign = sign;
		}

		public String getPayWay() {
			return PayWay;
		}

		public void setPayWay(String payWay) {
			PayWay = payWay;
		}

		public String getCheckState() {
			return CheckState;
		}

		public void setCheckState(String checkState) {
			CheckState = checkState;
		}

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
		

		@Override
		public String toString() {
			// Labels itself "OrderData [" rather than with its own class name, so a printed
			// OrderData reads OrderData [singleOrderDatas=[OrderData [PrintData=...]]]. Only the
			// field names tell the two levels apart.
			return "OrderData [PrintData=" + PrintData + ", Sign=" + Sign + ", PayWay=" + PayWay + ", CheckState="
					+ CheckState + ", TransData=" + TransData + ", GoodsData=" + GoodsData + "]";
		}



		/**
		 * Flat record of 34 String fields, all null until their setters run. The class pairs no
		 * fields and checks none: HKVoidOrder and HKOrderNo are stored independently, and nothing
		 * ties OrderHasCanceled to either.
		 */
		public static class TransData implements Serializable{
			private static final long serialVersionUID = 1L;
			private String HKInstNo;  //机构号
			private String HKMerchNo;//商户号
			private String OutOrderNo;//订单号
			private String HKOrderNo;//平台交易流水号
			private String HKVoidOrder;//原订单号
			private String OrderDate;//交易日期
			private String OrderTime;//交易时间
			private String Currency;//币种
			private String OrderType;//订单类型
			private String OrderSrc;//订单来源
			private String TransTime;//建立日期
			private String CardNo;//面签方式：bankCardAuthorize ,签字：Other
			private String RecvMan;
			private String RecvManAddr;//详细地址
			private String RecvManContactWay;
			private String Telephone;//收货人固定电话
			private String E_mail;//邮箱
			private String PostCode;//邮政编码
			private String BuyerName;//购买人
			private String DetailAddr2;
			private String BuyContactWay;
			private String FixedPhone2;//购买人固定电话
			private String Email;//购买人邮箱
			private String PostCode2;//购买人邮政编码
			private String Carriage;
			private String IndentRemark;//订单备注
			private String InvoiceInfo;
			/**
			 * The default of 0 named in the trailing comment is not applied in this class. The
			 * field starts null and stays null until setServiceFee is called.
			 */
			private String ServiceFee;//工本费，即服务费，默认为0
			private String DeliverRemark;
			private String DeliverWay;
			private String OrderCnl;
			private String OrderHasCanceled;//交易状态
			private String IsT0;//是否T+0结算
			private String AccountType;//账户类型
			
			/**
			 * Sets nothing, so a record is built by creating it and then calling setters; any
			 * field left unset stays null.
			 */
			public TransData() {
				super();
			}
		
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

			public void setDeliverWay(String deliverWay) {
				DeliverWay = deliverWay;
			}

			public String getOrderCnl() {
				return OrderCnl;
			}

			public void setOrderCnl(String orderCnl) {
				OrderCnl = orderCnl;
			}

			public String getOrderHasCanceled() {
				return OrderHasCanceled;
			}

			public void setOrderHasCanceled(String orderHasCanceled) {
				OrderHasCanceled = orderHasCanceled;
			}

			public String getIsT0() {
				return IsT0;
			}

			public void setIsT0(String isT0) {
				IsT0 = isT0;
			}

			public String getAccountType() {
				return AccountType;
			}

			public void setAccountType(String accountType) {
				AccountType = accountType;
			}

			@Override
			public String toString() {
				// Concatenates every field in declaration order, and a field never set prints as
				// the text null, as in HKInstNo=null.
				return "TransData [HKInstNo=" + HKInstNo + ", HKMerchNo=" + HKMerchNo + ", OutOrderNo=" + OutOrderNo
						+ ", HKOrderNo=" + HKOrderNo + ", HKVoidOrder=" + HKVoidOrder + ", OrderDate=" + OrderDate
						+ ", OrderTime=" + OrderTime + ", Currency=" + Currency + ", OrderType=" + OrderType
						+ ", OrderSrc=" + OrderSrc + ", TransTime=" + TransTime + ", CardNo=" + CardNo + ", RecvMan="
						+ RecvMan + ", RecvManAddr=" + RecvManAddr + ", RecvManContactWay=" + RecvManContactWay
						+ ", Telephone=" + Telephone + ", E_mail=" + E_mail + ", PostCode=" + PostCode + ", BuyerName="
						+ BuyerName + ", DetailAddr2=" + DetailAddr2 + ", BuyContactWay=" + BuyContactWay
						+ ", FixedPhone2=" + FixedPhone2 + ", Email=" + Email + ", PostCode2=" + PostCode2
						+ ", Carriage=" + Carriage + ", IndentRemark=" + IndentRemark + ", InvoiceInfo=" + InvoiceInfo
						+ ", ServiceFee=" + ServiceFee + ", DeliverRemark=" + DeliverRemark + ", DeliverWay="
						+ DeliverWay + ", OrderCnl=" + OrderCnl + ", OrderHasCanceled=" + OrderHasCanceled + ", IsT0="
						+ IsT0 + ", AccountType=" + AccountType + "]";
			}
			


		

		}
		 /**
		  * Goods summary for one order plus its item list. MarketPrice, TotalNum, GoodsKinds and
		  * TotalPrice are stored as given and never computed from goodsList. With two Goods whose
		  * Num values are "2" and "3", TotalNum stays whatever was set (or null) rather than
		  * becoming "5", so a caller that changes the list must update these totals itself.
		  */
		 public static class GoodsData implements Serializable{
			private static final long serialVersionUID = 1L;

			private String        MarketPrice;//原价

			private String        TotalNum;
			
			private String        GoodsKinds;
			
			private String        TotalPrice;;
			
			/**
			 * Unlike OrderData's list, this one has no initializer. getGoodsList returns null
			 * until setGoodsList runs, and toString then prints goodsList=null, so set a list
			 * before adding items.
			 */
			private List<Goods>   goodsList;
			
			public List<Goods> getGoodsList() {
				return goodsList;
			}

			public void setGoodsList(List<Goods> goodsList) {
				this.goodsList = goodsList;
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

			@Override
			public String toString() {
				return "GoodsData [MarketPrice=" + MarketPrice + ", TotalNum=" + TotalNum + ", GoodsKinds=" + GoodsKinds
						+ ", TotalPrice=" + TotalPrice + ", goodsList=" + goodsList + "]";
			}
			
			
			 /**
			  * One line item. Its quantity, stock and its price variants (DisCountPrice,
			  * GoodsPrice, Price, MemberPrice) are all Strings, and the class treats none of them
			  * as the charged price. Choosing one, and any arithmetic on Num, happens outside this
			  * class.
			  */
			 public static class Goods implements Serializable{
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
			 
			 /**
			  * Each item carries its own HKMerchNo beside TransData's HKMerchNo. The two are set
			  * separately, and nothing here checks that they agree.
			  */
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
		
	}


	
}
