/*
 * Holds a city name, city id, hospital name and hospital id as strings. The four-argument
 * constructor sets them in that order, and setters can change them. HosAdapter shows getHName and
 * getHId in each row.
 */
package com.tellanex.bean;

public class HosModle extends BaseModle {
	private static final long serialVersionUID = 1L;
	private String cityname;
	private String cityid;
	private String hname;
	private String hid;
	
	public HosModle(String cityname,String cityid,String hname,String hid)
	{
		this.cityname=cityname;
		this.cityid=cityid;
		this.hname=hname;
		this.hid=hid;
		
	}
	
	public void setCityName(String parm)
	{
		this.cityname=parm;
	}
	public void setCityId(String parm)
	{
		this.cityid=parm;
	}
	public void setHName(String parm)
	{
		this.hname=parm;
	}
	public void setHId(String parm)
	{
		this.hid=parm;
	}
	public String getCityName()
	{
		return this.cityname;
	}
	public String getCityId()
	{
		return this.cityid;
	}
	public String getHName()
	{
		return this.hname;
	}
	public String getHId()
	{
		return this.hid;
	}
}
