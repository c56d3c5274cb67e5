/*
 * Stand-in for the Baidu map SDK (old v1 API, com.baidu.mapapi): the search result callback.
 */
package com.baidu.mapapi;

public interface MKSearchListener {

	void onGetPoiResult(MKPoiResult result, int totalPoiNum, int error);

	void onGetTransitRouteResult(MKTransitRouteResult result, int error);

	void onGetDrivingRouteResult(MKDrivingRouteResult result, int error);

	void onGetWalkingRouteResult(MKWalkingRouteResult result, int error);

	void onGetBusDetailResult(MKBusLineResult result, int error);

	void onGetSuggestionResult(MKSuggestionResult result, int error);

	void onGetAddrResult(MKAddrInfo result, int error);
}
