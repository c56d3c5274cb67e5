/*
 * Single-method callback that hands a caller an untyped result object.
 */
package cn.com.fentatra.webpayplugin.listener;

public interface ResultCallback {

    void onResult(Object result);
}
