/*
 * Base for terminal replies. Subclasses fill message_type and result in parse(byte[]), and ok()
 * reports success when result is "00" ignoring case. Subclasses may override ok() to widen that
 * rule.
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.response;

import com.elralix.webpay.bluetooth.datalink.impl.ResultStrategy;
import com.elralix.webpay.bluetooth.datalink.posterminal.bean.IOResult;

public abstract class Response implements ResultStrategy {
	private IOResult ioResult = null;
	/**
	 * Size of the reply's length field, exposed through getResponseMsgLengthFieldSize().
	 */
	private final int MSG_LENGTH_FIELD_SIZE = 2;

	protected String message_type = null;

	public int getResponseMsgLengthFieldSize() {
		return MSG_LENGTH_FIELD_SIZE;
	}

	public IOResult getIoResult() {
		// Created on first access, so this never returns null, even after setIoResult(null).
		if (ioResult == null) {
			ioResult = new IOResult();
		}
		return ioResult;
	}

	public void setIoResult(IOResult ioResult) {
		this.ioResult = ioResult;
	}

	public String getMessage_type() {
		return message_type;
	}

	protected String result = null;

	public String GetResult() {
		return result;
	}

	public abstract boolean parse(byte[] data);

	// 成功处理必须返回true
	@Override
	public boolean ok() {
		if (result == null) {
			return false;
		}
		if (result.compareToIgnoreCase("00") == 0) {
			return true;
		}
		return false;
	}
}
