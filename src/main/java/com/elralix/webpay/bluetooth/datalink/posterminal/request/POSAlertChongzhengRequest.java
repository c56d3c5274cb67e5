package com.elralix.webpay.bluetooth.datalink.posterminal.request;

/**
 * Reuses the POSAlertRequest layout with message type "1165" instead of "1115".
 */
public class POSAlertChongzhengRequest extends POSAlertRequest {

    public POSAlertChongzhengRequest() {
        //Request命令
        setMessageType("1165");
    }

}
