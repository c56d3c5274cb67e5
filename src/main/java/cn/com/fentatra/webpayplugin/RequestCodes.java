/*
 * Integer result codes that tell a successful request from a failed one.
 */
package cn.com.fentatra.webpayplugin;

public class RequestCodes {
	
	public static final int CODE_SUCCESS = 100;
	public static final int CODE_FAILURE = 200;

}
