/*
 * City entry for an indexed list. getItemForIndex returns the first-character string used for
 * grouping, and getDisplayInfo returns the name shown. The constructor takes name, id and first
 * character in that order, and getName and getFirstChar read the same fields as the interface
 * methods.
 */
package com.tellanex.bean;

import com.tellanex.wedget.city.ContactItemInterface;

public class CityItem implements ContactItemInterface{
	private int cityid;
	private String cityname;
	private String firstchar;
	
	public CityItem(String Name,int id,String firstC)
	{
		this.cityname=Name;
		this.cityid=id;
		this.setFirstChar(firstC);
	}
	@Override
	public String getItemForIndex() {
		return this.firstchar;
	}

	@Override
	public String getDisplayInfo() {
		return this.cityname;
	}
	
	public String getName() {
        return cityname;
    }
    public void setName(String name) {
    	this.cityname = name;
    }
    public String getFirstChar() 
    {
		return firstchar;
	}
    public void setFirstChar(String firstChar)
    {
    	this.firstchar=firstChar;
    }
    public void setId(int id)
    {
    	this.cityid=id;
    }
    public int getId()
    {
    	return this.cityid;
    }
}
