/*
 * Holds a status, a transaction number and transaction data, returned by the native sale and card
 * calls.
 */
package com.fentatra.payment;

public class PayResult2
{
    public int status;
    public String transactionNo;
    public String transactionData;
}
