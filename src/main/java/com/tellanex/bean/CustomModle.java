/*
 * Holds five customer strings, name, id, phone, sex and age, set by the constructor or by setters.
 * The constructor takes the name first and then the id.
 */
package com.tellanex.bean;

public class CustomModle extends BaseModle {
	private static final long serialVersionUID = 1L;
	private String customername;
	private String customerid;
	private String phone;
	private String sex;
	private String age;

	
	public CustomModle(String cusername,String cusid,String phone,String sex,String age)
	{
		this.customerid=cusid;
		this.customername=cusername;
		this.phone=phone;
		this.sex=sex;
		this.age=age;
	}
	
	/**
	 * Returns true as soon as any field is non-empty, checking id, name, phone, sex and age in
	 * that order, and false only when all five are empty. For example, a model with only a phone
	 * set returns true. Each field must be non-null here, since isEmpty is called on it.
	 */
	public boolean getIsShow()
	{
		if(!this.customerid.isEmpty())
			return true;
		if(!this.customername.isEmpty())
			return true;
		if(!this.phone.isEmpty())
			return true;
		if(!this.sex.isEmpty())
			return true;
		if(!this.age.isEmpty())
			return true;
		return false;
	}
	
	public void setCustomerName(String parm)
	{
		this.customername=parm;
	}
	public void setCustomerID(String parm)
	{
		this.customerid=parm;
	}
	public void setPhone(String parm)
	{
		this.phone=parm;
	}
	public void setSex(String parm)
	{
		this.sex=parm;
	}
	public void setAge(String parm)
	{
		this.age=parm;
	}
	public String getCustomerName()
	{
		return this.customername;
	}
	public String getCustomerID()
	{
		return this.customerid;
	}
	public String getPhone()
	{
		return this.phone;
	}
	public String getSex()
	{
		return this.sex;
	}
	public String getAge()
	{
		return this.age;
	}
}
