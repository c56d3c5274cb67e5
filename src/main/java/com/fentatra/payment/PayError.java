/*
 * Carries an error code with its type, detail and message, as returned by the native GetPayError
 * call.
 */
package com.fentatra.payment;

public class PayError
{
   public int errorCode;
   public String errorType;
   public String errorDetail;
   public String errorMessage;
}
