/*
 * Result of a payment-status query: a success flag plus authorization and verify readiness flags,
 * all behind plain getters and setters. Unlike PayResult, success starts false, so a fresh
 * instance reports failure until setSuccess(true) is called.
 */
package com.elralix.webpay.bluetooth.datalink.bean;

public class PayResultQuery {
    private boolean success=false;


    /**
     * The three stage flags start false and are independent of success.
     */
    private boolean readyAuthorization=false;
    private boolean readyVerify=false;
    private boolean hasVerify=false;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isReadyAuthorization() {
        return readyAuthorization;
    }

    public void setReadyAuthorization(boolean readyAuthorization) {
        this.readyAuthorization = readyAuthorization;
    }

    public boolean isReadyVerify() {
        return readyVerify;
    }

    public void setReadyVerify(boolean readyVerify) {
        this.readyVerify = readyVerify;
    }

    public boolean isHasVerify() {
        return hasVerify;
    }

    public void setHasVerify(boolean hasVerify) {
        this.hasVerify = hasVerify;
    }
}
