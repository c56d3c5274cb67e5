/*
 * Request bean that adds four HK identifier strings (HKInstNo, HKMerchNo, HKTermNo, HKClientID) to
 * the inherited header and return fields.
 */
package cn.com.fentatra.webpayplugin.bean;

public class GeneralRequest extends BaseRequest {

    private String HKInstNo;

    private String HKMerchNo;

    private String HKTermNo;

    private String HKClientID;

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

    public String getHKTermNo() {
        return HKTermNo;
    }

    public void setHKTermNo(String hKTermNo) {
        HKTermNo = hKTermNo;
    }

    public String getHKClientID() {
        return HKClientID;
    }

    public void setHKClientID(String hKClientID) {
        HKClientID = hKClientID;
    }

	/**
	 * Lists only the four fields declared here; the inherited AppHead, RetCode and RetMessage do
	 * not appear in this text.
	 */
	@Override
	public String toString() {
		return "GeneralRequest [HKInstNo=" + HKInstNo + ", HKMerchNo="
				+ HKMerchNo + ", HKTermNo=" + HKTermNo + ", HKClientID="
				+ HKClientID + "]";
	}

   
}
