/*
 * Parses an ampersand-separated key=value order string into an OrderParams bean that holds the
 * amount, outer order number, callback URL and cashier. Blank input, or input with fewer than
 * twelve pieces, yields null. Otherwise each piece is matched by substring, and pieces with
 * unrecognised keys are ignored.
 */
package app.crypto;

public class OrderParser {
	/**
	 * Plain bean filled by parseOrder; any field whose key does not appear in the input stays
	 * null.
	 */
	public static class OrderParams {
		String orderAmount, //金额
		outOrderNo, //外部单号
		callBackUrl, //返回地址
		cashier;

		public String getOrderAmount() {
			return orderAmount;
		}

		public void setOrderAmount(String orderAmount) {
			this.orderAmount = orderAmount;
		}

		public String getOutOrderNo() {
			return outOrderNo;
		}

		public void setOutOrderNo(String outOrderNo) {
			this.outOrderNo = outOrderNo;
		}

		public String getCallBackUrl() {
			return callBackUrl;
		}

		public void setCallBackUrl(String callBackUrl) {
			this.callBackUrl = callBackUrl;
		}

		public String getCashier() {
			return cashier;
		}

		public void setCashier(String cashier) {
			this.cashier = cashier;
		}

	}

	public static OrderParams parseOrder(String order) {
		if (order == null || order.trim().length() == 0){
			return null;
		}
		OrderParams par = new OrderParams();
		String orderAmount;
		String[] params = order.split("\\&");

		// Twelve is the number of pairs that buildDefaultRequest in RequestSigner2 produces;
		// shorter strings are rejected outright.
		if (params.length < 12){
			return null;
		}
		for (int i = 0; i < params.length; i++) {
			String param = params[i];
			// Matching uses contains, so the order of the branches settles overlaps, and a key
			// such as outorderNo also counts as outorder.
			if(param.contains("orderAmount") && param.contains("=")){
				orderAmount = param.substring(param.lastIndexOf("=") + 1);
				par.setOrderAmount(orderAmount);
			} else if(param.contains("outorder") && param.contains("=")){
				orderAmount = param.substring(param.lastIndexOf("=") + 1);
				par.setOutOrderNo(orderAmount);
			} else if(param.contains("callBackUrl") && param.contains("=")){
				orderAmount = param.substring(param.indexOf("=") + 1);
				par.setCallBackUrl(orderAmount);
			} else if(param.contains("cashier") && param.contains("=")){
				orderAmount = param.substring(param.lastIndexOf("=") + 1);
				par.setCashier(orderAmount);
			}
		}

		return par;
	}
}
