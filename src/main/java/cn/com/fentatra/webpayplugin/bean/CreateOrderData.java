/*
 * Request bean for creating an order: it wraps one OrderData.SingleOrderData together with the
 * inherited header and return fields.
 */
package cn.com.fentatra.webpayplugin.bean;

import java.io.Serializable;

/**
 * 创建订单字段请求
 */
public class CreateOrderData  extends BaseRequest implements Serializable{

	
	/**
	 * Fixed serialization version id; changing it makes instances serialized earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
     * 基本支付信息
     */
	private OrderData.SingleOrderData singleOrderData;

	public OrderData.SingleOrderData getSingleOrderData() {
		return singleOrderData;
	}

	public void setSingleOrderData(OrderData.SingleOrderData singleOrderData) {
		this.singleOrderData = singleOrderData;
	}
	   

	@Override
	public String toString() {
		return "CreateOrderData [singleOrderData=" + singleOrderData + "]";
	}
}
