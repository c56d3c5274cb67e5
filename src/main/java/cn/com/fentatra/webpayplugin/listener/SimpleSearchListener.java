/*
 * Adapter for the Baidu map search listener: each search callback except the address one has an
 * empty body, so a subclass only has to implement onGetAddrResult and may override the others when
 * it needs them.
 */
package cn.com.fentatra.webpayplugin.listener;

import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;

public abstract class SimpleSearchListener implements MKSearchListener {

    public SimpleSearchListener() {
        super();
    }

    @Override
    public void onGetPoiResult(MKPoiResult result, int totalPoiNum, int type) {

    }

    @Override
    public void onGetTransitRouteResult(MKTransitRouteResult result, int type) {

    }

    @Override
    public void onGetDrivingRouteResult(MKDrivingRouteResult result, int type) {

    }

    @Override
    public void onGetWalkingRouteResult(MKWalkingRouteResult result, int type) {

    }

    @Override
    public void onGetBusDetailResult(MKBusLineResult result, int type) {

    }

    @Override
    public void onGetSuggestionResult(MKSuggestionResult result, int type) {

    }

    /**
     * Left abstract so every subclass must handle address results; the error code arrives
     * alongside the result object.
     */
    @Override
    public abstract void onGetAddrResult(MKAddrInfo result, int error);

}
