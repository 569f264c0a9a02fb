/*
 * Carries three balance strings read through getBal, getFroBal and getAvaBal. Each field starts as
 * an empty string and changes only through its own setter.
 */
package com.tellanex.bean;

public class BalModle extends BaseModle{

	private static final long serialVersionUID = 1L;
	private String bal="";
	private String frobal="";
	private String avabal="";
	
	public BalModle(String bal,String frobal,String abal)
	{
	}
	
	public void setBal(String bal)
	{
		this.bal=bal;
	}
	public void setFroBal(String bal)
	{
		this.frobal=bal;
	}
	public void setAvaBal(String bal)
	{
		this.avabal=bal;
	}
	public String getBal()
	{
		return this.bal;
	}
	public String getFroBal()
	{
		return this.frobal;
	}
	public String getAvaBal()
	{
		return this.avabal;
	}
}
