/*
 * Bundles merchant code, terminal code, secret key and database directory; the pay constructor
 * fills these and passes them to initwebpay.
 */
package com.fentatra.payment;

public class PayInitParams
{
    public String merchantCode;
    public String terminalCode;
    public String secretKey;
    public String databaseDir;
    
    public PayInitParams()
    {        
    }

}
