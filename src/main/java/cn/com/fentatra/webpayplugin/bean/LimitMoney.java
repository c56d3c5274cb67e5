/*
 * Result of a transaction limit query, holding the limit amount as a string in limitAmout.
 */
package cn.com.fentatra.webpayplugin.bean;

/**
 * 交易限额查询接口
 */
public class LimitMoney extends BaseRequest{
	
	private String limitAmout;

	public String getLimitAmout() {
		return limitAmout;
	}

	public void setLimitAmout(String limitAmout) {
		this.limitAmout = limitAmout;
	}

	@Override
	public String toString() {
		return "LimitMoney [limitAmout=" + limitAmout + "]";
	}

	
	// 此接口以 1013_00 作为成功返回码
	@Override
	public Boolean isSuccess() {
		// The match ignores case, so "1013_00" succeeds while the base code "00" returns false
		// here. A null code also returns false.
		if(this.getRetCode()!=null &&this.getRetCode().equalsIgnoreCase("1013_00"))
			return true;
	else
		return false;
	}
}
