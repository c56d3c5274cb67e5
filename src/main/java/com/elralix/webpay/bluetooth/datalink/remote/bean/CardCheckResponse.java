/*
 * Declares no members, so it carries only what P_WebPosHeader provides.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

public class CardCheckResponse extends P_WebPosHeader
{
}
