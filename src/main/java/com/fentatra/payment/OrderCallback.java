package com.fentatra.payment;

/**
 * 本地库 CreateOrderClientCP 的回调对象类型
 */
public interface OrderCallback {
}
