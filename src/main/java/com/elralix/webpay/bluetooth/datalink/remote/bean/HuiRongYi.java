/*
 * Plain holder of three string values, Facility, IsView and DayPercent, each read and written
 * through its own getter and setter with no checks.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

public class HuiRongYi
{
	private String Facility;
	private String IsView;
	private String DayPercent;
	public String getFacility()
	{
		return this.Facility;
	}

	public void setFacility(String value)
	{
		this.Facility = value;
	}

	public String getIsView()
	{
		return this.IsView;
	}

	public void setIsView(String value)
	{
		this.IsView = value;
	}

	public String getDayPercent()
	{
		return this.DayPercent;
	}

	public void setDayPercent(String value)
	{
		this.DayPercent = value;
	}
}
