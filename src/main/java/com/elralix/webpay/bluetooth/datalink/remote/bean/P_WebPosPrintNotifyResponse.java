/*
 * Parses a print-notify reply: the header is parsed by P_WebPosHeader, the remaining bytes are
 * only logged as text, and success depends on the header alone.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

import com.elralix.webpay.bluetooth.datalink.util.L;

public class P_WebPosPrintNotifyResponse extends P_WebPosHeader{	
	@Override
	public boolean Parse(String hex)
	{
		if (!super.Parse(hex))
			return false;
		
		byte[] temp = new byte[bin.length-buff_pos];
		System.arraycopy(bin, buff_pos, temp, 0, temp.length);
		
		L.d(P_WebPosPrintNotifyResponse.class, "打印确认返回信息(除头部)："+new String(temp));
	
		return true;
	}

}
