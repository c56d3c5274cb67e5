/*
 * Holds three plain values, a success flag, a result string and a no-paper flag; both flags start
 * false and the string starts null.
 */
package com.elralix.webpay.bluetooth.datalink.bean;

public class POSAlertResult {
    private Boolean success = false;
    private String result = null;
    private Boolean noPaper = false;

    public Boolean getSuccess() {
        return success;
    }

    public String getResult() {
        return result;
    }

    /**
     * Boolean wrappers accept null, so after setSuccess(null) getSuccess returns null instead of
     * false.
     */
    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public Boolean getNoPaper() {
        return noPaper;
    }

    public void setNoPaper(Boolean noPaper) {
        this.noPaper = noPaper;
    }
}
