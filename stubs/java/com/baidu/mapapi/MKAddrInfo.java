/*
 * Stand-in for the Baidu map SDK (old v1 API, com.baidu.mapapi): the reverse geocoding result.
 */
package com.baidu.mapapi;

public class MKAddrInfo {

	public String strAddr;
}
