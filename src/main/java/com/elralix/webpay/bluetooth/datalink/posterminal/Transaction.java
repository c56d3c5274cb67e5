/*
 * Declares four core terminal operations a connection must offer: reading device information,
 * reading a card for an action type and amount, sending a password, and sounding a beep.
 */
package com.elralix.webpay.bluetooth.datalink.posterminal;

import com.elralix.webpay.bluetooth.datalink.posterminal.response.CardAuthorizationResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.CardPasswordResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.DeviceInfoResponse;

public interface Transaction {
    //获取设备信息
    DeviceInfoResponse initDeviceInfo();
    //刷卡
    CardAuthorizationResponse cardAuthorization(String actionType, String money);
    //输入密码
    CardPasswordResponse cardPassword(String money);
    //蜂鸣
    void beep();
}
