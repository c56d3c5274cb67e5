/*
 * Holds a numeric code and a data string, returned by the native CreateOrderClientCP call.
 */
package com.fentatra.payment;

public class OrderResult
{
   public int code;
   public String data;
}
