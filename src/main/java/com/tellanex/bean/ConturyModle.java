/*
 * Plain holder for a name and a code string, both null until set; ConturyAdapter shows them in
 * each row.
 */
package com.tellanex.bean;

public class ConturyModle extends BaseModle {
	private String code;
	private String name;
	
	public void setName(String value)
	{
		this.name=value;
	}
	public void setCode(String value)
	{
		this.code=value;
	}
	public String getName()
	{
		return this.name;
	}
	public String getCode()
	{
		return this.code;
	}
	
}
