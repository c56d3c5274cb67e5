/*
 * Names the three operations PeriodsPay, PeriodsQuery and PeriodsCancel as enum constants.
 */
package com.elralix.webpay.bluetooth.datalink.util;

public enum PayType {
	
	PeriodsPay,
	PeriodsQuery,
	PeriodsCancel
}
