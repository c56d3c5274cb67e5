/*
 * Stand-in for the Baidu map SDK (old v1 API, com.baidu.mapapi): the SDK's key and network state callback.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
