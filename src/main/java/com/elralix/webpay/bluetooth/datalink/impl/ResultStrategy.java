package com.elralix.webpay.bluetooth.datalink.impl;

/**
 * Single-method predicate whose boolean result decides whether a repeated step ends.
 */
public interface ResultStrategy{
    /**
     * 返回ok，代表完成，跳出循环，继续执行下一个操作指令
     * 返回nok，代表为完成，循环重复
     */
    public boolean ok();
}
