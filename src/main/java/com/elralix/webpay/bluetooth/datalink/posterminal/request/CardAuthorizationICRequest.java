/*
 * Reuses the card-authorization layout with message type "1155" in place of "1105".
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.request;

public class CardAuthorizationICRequest extends CardAuthorizationRequest {

    public CardAuthorizationICRequest() {
        //Request命令
        setMessageType("1155");
    }

}
