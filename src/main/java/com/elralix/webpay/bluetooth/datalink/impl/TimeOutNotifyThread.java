package com.elralix.webpay.bluetooth.datalink.impl;

import com.elralix.webpay.bluetooth.datalink.util.L;
import com.elralix.webpay.bluetooth.datalink.util.LogHelper;

/**
 * One-shot timer: run sleeps for sleepTime milliseconds once, then calls the TimeOutNotify unless
 * cancel was called first. The cancel flag is read and written under synObject, so a cancel from
 * another thread is seen by run. A cancel made after execute starts cannot stop it.
 */
public class TimeOutNotifyThread implements Runnable {

    long sleepTime;
    private boolean cancel = false;
    private Object synObject = new Object();
    private TimeOutNotify timeOutNotify;
    private String MessageTypeBuff;

    /**
     * 类的构造方法：Use:定制超时时间和超时通知器
     *
     * @param sleepTime  休眠时间
     * @param timeOutNotify   超时通知器
     */
    public TimeOutNotifyThread(TimeOutNotify timeOutNotify, long sleepTime,
                               String MessageType) {
        this.timeOutNotify = timeOutNotify;
        this.sleepTime = sleepTime;
        MessageTypeBuff = MessageType;
    }

    @Override
    public void run() {
        try {
            // A negative sleepTime makes Thread.sleep throw IllegalArgumentException, which is not
            // caught here.
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // An interrupt only shortens the wait; the notifier still fires unless cancelled, so only
        // cancel() suppresses it.
        if (!isCancel() && timeOutNotify != null) {
            L.d(TimeOutNotifyThread.class, "超时指令--->" + MessageTypeBuff);
            LogHelper.getInstance().addLog("超时指令--->" + MessageTypeBuff);
            timeOutNotify.execute();
        }
    }

    public void cancel() {
        synchronized (synObject) {
            cancel = true;
        }
    }

    public boolean isCancel() {
        synchronized (synObject) {
            return cancel;
        }
    }

    /**
     * 接口:Use:当超时后执行的方法
     *
     */
    public static interface TimeOutNotify {
        public void execute();

    }
}
