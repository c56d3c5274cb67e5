package com.elralix.webpay.bluetooth.datalink.bean;

/**
 * A new instance reads as failed but printable: success and noPaper start false, canPrint starts
 * true, and the text fields start null. These flags are primitive, so unlike POSAlertResult they
 * can never be null.
 */
public class POSPrintResult {
    /**
     * 成功或者失败标识 默认为失败
     */
    private boolean success = false;
    /**
     * 结果信息
     */
    private String result = null;
    /**
     * 缺纸标识
     */
    private boolean noPaper = false;
    /**
     * 是否能够打印
     */
    private boolean canPrint = true;
    /**
     * 结果代码
     */
    private String resultCode = null;
    /**
     * 打印的tsp报文
     */
    private String printData = null;

    /**
     * @return the success
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * @param success
     *            the success to set
     */
    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * @return the result
     */
    public String getResult() {
        return result;
    }

    /**
     * @param result
     *            the result to set
     */
    public void setResult(String result) {
        this.result = result;
    }

    /**
     * @return the noPaper
     */
    public boolean isNoPaper() {
        // noPaper is set separately from success. Setting one never changes the other, so callers
        // set both.
        return noPaper;
    }

    /**
     * @param noPaper
     *            the noPaper to set
     */
    public void setNoPaper(boolean noPaper) {
        this.noPaper = noPaper;
    }

    /**
     * @return the canPrint
     */
    public boolean isCanPrint() {
        return canPrint;
    }

    /**
     * @param canPrint
     *            the canPrint to set
     */
    public void setCanPrint(boolean canPrint) {
        this.canPrint = canPrint;
    }

    /**
     * @return the resultCode
     */
    public String getResultCode() {
        return resultCode;
    }

    /**
     * @param resultCode
     *            the resultCode to set
     */
    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * @return the printData
     */
    public String getPrintData() {
        return printData;
    }

    /**
     * @param printData
     *            the printData to set
     */
    public void setPrintData(String printData) {
        this.printData = printData;
    }

}
