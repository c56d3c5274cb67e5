/*
 * Carries a pay-channel value from a response and checks whether a channel is allowed.
 */
package cn.com.fentatra.webpayplugin.bean;

public class PayAuthority extends BaseRequest{

	/**
	 *    响应参数：
           PayCanal  //支付渠道类型，
	 */
	private String PayCanal;
	
	/**
	 * Splits payCodes on ';' and needs an exact, case-sensitive match. auth("02", "01;02") is
	 * true, but "01; 02" fails because of the space; null or empty input gives false.
	 */
	public static boolean auth(String payCanal, String payCodes){
		boolean flag = false;
		if(payCanal == null || payCodes == null || "".equals(payCodes))
			return flag;
		
		String[] s = payCodes.split(";");
		
		for(int i=0;i<s.length;i++){
			if(payCanal.equals(s[i]))
				return true;
		}
		
		return flag;
	}

	public String getPayCanal() {
		return PayCanal;
	}

	public void setPayCanal(String payCanal) {
		PayCanal = payCanal;
	}

	@Override
	public String toString() {
		return "PayAuthority [PayCanal=" + PayCanal + "]";
	}
	
	/**
	 * 7025_00 表示 查询成功
	 */
	@Override
	public Boolean isSuccess() {
		return getRetCode() != null && getRetCode().equalsIgnoreCase("7025_00") ? true:false;
	}
}
