/*
 * Holds the result of a signing-status query: the inherited header and return code, plus a list of
 * ContractData entries, each with a quick-open flag and an agreement status kept as strings.
 */
package cn.com.fentatra.webpayplugin.bean;

import java.util.List;

/**
 * 签约状态查询
 */
public class Agreement extends BaseRequest{

	
	private List<ContractData> ContractData;
	
	

	public List<ContractData> getContractData() {
		return ContractData;
	}

	public void setContractData(List<ContractData> contractData) {
		ContractData = contractData;
	}



	/**
	 * Being a non-static inner class, each ContractData instance is tied to an enclosing Agreement
	 * instance.
	 */
	public class ContractData{
		/**
		 * 快捷开通标志
		 * 1-未签约2-已签约
		 */
		private String Flag;
		
		/**
		 * 协议状态
		 * 20- 签约成功30- 已解约
		 */
		private String Status;



		public String getFlag() {
			return Flag;
		}

		public void setFlag(String flag) {
			Flag = flag;
		}

		public String getStatus() {
			return Status;
		}

		public void setStatus(String status) {
			Status = status;
		}


	}
}
