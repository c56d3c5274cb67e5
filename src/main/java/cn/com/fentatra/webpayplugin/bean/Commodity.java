/*
 * Carries a goods list next to the inherited return code, reusing the Goods type nested under
 * OrderData.SingleOrderData.GoodsData. toString prints only the list.
 */
package cn.com.fentatra.webpayplugin.bean;

import java.util.List;

/**商品列表
 */
public class Commodity extends BaseRequest {
	
	private List<OrderData.SingleOrderData.GoodsData.Goods> goodsList;

	public List<OrderData.SingleOrderData.GoodsData.Goods> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(List<OrderData.SingleOrderData.GoodsData.Goods> goodsList) {
		this.goodsList = goodsList;
	}

	@Override
	public String toString() {
		return "Commodity [goodsList=" + goodsList + "]";
	}
	

	
}
