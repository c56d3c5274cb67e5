/*
 * Abstract AsyncTask base that takes String arguments and yields an OrderDataSupport; subclasses
 * supply the work.
 */
package app.payment;

import android.os.AsyncTask;

import com.elralix.webpay.bluetooth.datalink.remote.bean.OrderDataSupport;

public abstract class OrderDataTask extends AsyncTask<String, Void, OrderDataSupport> {
}
