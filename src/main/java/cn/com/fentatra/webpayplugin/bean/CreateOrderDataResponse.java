/*
 * Response to order creation: it adds print data, an order number, and the order date and time as
 * strings. It inherits the header, the return code and the "00" success test.
 */
package cn.com.fentatra.webpayplugin.bean;

import java.io.Serializable;

/**
 * 创建订单响应
 */
public class CreateOrderDataResponse  extends BaseRequest implements Serializable{

	
	/**
	 * Fixed serialization version id; changing it breaks reading instances serialized earlier.
	 */
	private static final long serialVersionUID = 1L;


	/**
	 * 打印数据
	 */
	private String PrintData;
	
	/**
    * 订单号
    */
	private String HKOrderNo;
	
	/**
	 * 订单日期
	 */
	private String OrderDate;
	
	/**
	 * 订单时间
	 */
	private String OrderTime;

	public String getPrintData() {
		return PrintData;
	}

	public void setPrintData(String printData) {
		PrintData = printData;
	}

	public String getHKOrderNo() {
		return HKOrderNo;
	}

	public void setHKOrderNo(String hKOrderNo) {
		HKOrderNo = hKOrderNo;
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
	
}
