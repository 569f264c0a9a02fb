/*
 * Holds a message's type, time and content strings. The no-argument constructor sets all three to
 * empty strings. The three-argument constructor takes type, time and content in that order, and
 * the type setter is named SetMsgType.
 */
package com.tellanex.bean;

public class MsgModle extends BaseModle {
	private static final long serialVersionUID = 1L;
	private String Msgtime;
	private  String msgContent;
	private String msgType;
	
	public MsgModle()
	{
		msgContent="";
		Msgtime="";
		msgType="";
	}
	
	public MsgModle(String type,String time,String content)
	{
		msgContent=content;
		Msgtime=time;
		msgType=type;
	}
	
	public String getMsgType()
	{
		return msgType;
	}
	public void SetMsgType(String type)
	{
		this.msgType=type;
	}
	
	public String getMsgContent()
	{
		return msgContent;
	}
	
	public void setMsgContent(String content)
	{
		this.msgContent=content;
	}
	
	public String getMsgTime()
	{
		return Msgtime;
	}
	
	public void setMsgTime(String time)
	{
		this.Msgtime=time;
	}

}
