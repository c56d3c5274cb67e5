/*
 * Pairs a platform order number, print data and a status string with one TransData and one
 * GoodsData, reusing OrderData's nested types on top of GeneralRequest. Every value is kept
 * exactly as given.
 */
package cn.com.fentatra.webpayplugin.bean;

import java.io.Serializable;

public class OrderDataSupport extends GeneralRequest implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String HKOrderNo;
	private String PrintData;
	/**
	 * The setters store references without copying. A TransData or GoodsData shared with a
	 * SingleOrderData therefore changes in both places when either one is modified.
	 */
	private OrderData.SingleOrderData.TransData TransData;
	private OrderData.SingleOrderData.GoodsData GoodsData;
	private String OdderTransStatus;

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

	public OrderData.SingleOrderData.TransData getTransData() {
		return TransData;
	}

	public void setTransData(OrderData.SingleOrderData.TransData transData) {
		TransData = transData;
	}

	public OrderData.SingleOrderData.GoodsData getGoodsData() {
		return GoodsData;
	}

	public void setGoodsData(OrderData.SingleOrderData.GoodsData goodsData) {
		GoodsData = goodsData;
	}

	public String getOdderTransStatus() {
		return OdderTransStatus;
	}

	public void setOdderTransStatus(String odderTransStatus) {
		OdderTransStatus = odderTransStatus;
	}

	@Override
	public String toString() {
		return "OrderDataSupport [HKOrderNo=" + HKOrderNo + ", PrintData=" + PrintData + ", TransData=" + TransData
				+ ", GoodsData=" + GoodsData + ", OdderTransStatus=" + OdderTransStatus + "]";
	}
	
	
}
