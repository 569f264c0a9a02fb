/*
 * Holds seven profile strings: user name, city id, city name, sex, age, picture and balance. The
 * no-argument constructor sets all of them to empty strings, so getters return no null until a
 * setter or the seven-argument constructor stores one. That constructor takes the values in the
 * order just listed. Accessors for sex, age, picture and balance carry a User prefix that the
 * fields lack.
 */
package com.tellanex.bean;

public class MyInfoModle extends BaseModle{

	private static final long serialVersionUID = 1L;
	private String username;
	private String cityid;
	private String cityname;
	private String sex;
	private String age;
	private String userpic;
	private String bal;
	
	public MyInfoModle()
	{
		this.username="";
		this.cityid="";
		this.cityname="";
		this.sex="";
		this.age="";
		this.userpic="";
		this.bal="";
	}
	
	public MyInfoModle(String name,String id,String cityname,String sex,String age,String pic,String bal)
	{
		this.username=name;
		this.cityid=id;
		this.cityname=cityname;
		this.sex=sex;
		this.age=age;
		this.userpic=pic;
		this.bal=bal;
	}
	
	public void setUserName(String parm)
	{
		this.username=parm;
	}
	public void setCityName(String parm)
	{
		this.cityname=parm;
	}
	public void setCityId(String parm)
	{
		this.cityid=parm;
	}
	public void setUserSex(String parm)
	{
		this.sex=parm;
	}
	public void setUserAge(String parm)
	{
		this.age=parm;
	}
	public void setUserPic(String parm)
	{
		this.userpic=parm;
	}
	public void setUserBal(String parm)
	{
		this.bal=parm;
	}
	public String getUserName()
	{
		return this.username;
	}
	public String getCityId()
	{
		return this.cityid;
	}
	public String getCityName()
	{
		return this.cityname;
	}
	public String getUserSex()
	{
		return this.sex;
	}
	public String getUserAge()
	{
		return this.age;
	}
	public String getUserPic()
	{
		return this.userpic;
	}
	public String getUserBal()
	{
		return this.bal;
	}
}
