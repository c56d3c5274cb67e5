/*
 * Maps the numeric code of an IOResult to a Chinese description string, passes that string to L.d,
 * and returns it.
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.parser;

import com.elralix.webpay.bluetooth.datalink.posterminal.bean.IOResult;
import com.elralix.webpay.bluetooth.datalink.util.L;

public class IOResultParser {

    public static String parseResult(IOResult ioresult){
    	String value_str = null;
        // Only codes 0 through 5 are mapped; any other code leaves value_str null, which is
        // concatenated as "null" and returned.
        switch (ioresult.getResult()) {
		case 0:
			value_str = "成功";
			break;
		case 1:
			value_str = "无效的请求参数";
			break;
		case 2:
			value_str = "蓝牙异常";
			break;
		case 3:
			value_str = "未被定义使用";
			break;
		case 4:
			value_str = "蓝牙已经取消";
			break;
		case 5:
			value_str = "无效的返回参数";
			break;
		}
        L.d(IOResultParser.class, "IOResult分析结果："+value_str);
        return value_str;
    }

}
