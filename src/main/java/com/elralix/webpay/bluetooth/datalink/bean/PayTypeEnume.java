/*
 * Three payment kinds; values() and ordinal() follow this declaration order.
 */
package com.elralix.webpay.bluetooth.datalink.bean;

public enum PayTypeEnume {
    bank,
    tiens_recharge,
    tiens_zyk
}
