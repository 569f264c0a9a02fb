/*
 * Holds four strings for one balance detail entry, event, info, amount and time, with plain
 * getters and setters. The no-argument constructor sets every field to an empty string. The
 * four-argument constructor stores its arguments as given, so fields can be null only through it
 * or the setters.
 */
package com.tellanex.bean;

public class BalDetailModel extends BaseModle{

	private static final long serialVersionUID = 1L;
	private String event;
	private String info;
	private String amount;
	private String time;
	public BalDetailModel(String event,String info,String amount,String time)
	{
		this.event=event;
		this.info=info;
		this.amount=amount;
		this.time=time;
	}
	public BalDetailModel()
	{
		this.event="";
		this.info="";
		this.amount="";
		this.time="";
	}
	
	public void setEvent(String parm)
	{
		this.event=parm;
	}
	public void setInfo(String parm)
	{
		this.info=parm;
	}
	public void setAmount(String parm)
	{
		this.amount=parm;
	}
	public void setTime(String parm)
	{
		this.time=parm;
	}
	public String getEvent()
	{
		return this.event;
	}
	public String getInfo()
	{
		return this.info;
	}
	public String getAmount()
	{
		return this.amount;
	}
	public String getTime()
	{
		return this.time;
	}
}
