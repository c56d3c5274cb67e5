/*
 * Result of an IP restriction query: a single IsLimit string, plus the inherited return code and
 * "00" success test.
 */
package cn.com.fentatra.webpayplugin.bean;

/**
 * IP 限制查询结果
 */
public class IPLimitBean extends BaseRequest{
	
	private String IsLimit;

	public String getIsLimit() {
		return IsLimit;
	}

	public void setIsLimit(String isLimit) {
		IsLimit = isLimit;
	}

	@Override
	public String toString() {
		return "IPLimitBean [IsLimit=" + IsLimit + "]";
	}

}
