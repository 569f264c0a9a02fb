/*
 * Holds one order as a flat summary row: id, status codes, service time, hospital name, nurse name
 * and phone, customer name and price, all as plain fields with getters and setters. Unlike
 * OrderBaseModle, it stores the hospital and customer names directly rather than through embedded
 * objects.
 */
package com.tellanex.bean;

public class OrderModle extends BaseModle {
	private static final long serialVersionUID = 1L;
	private String orderId = "";
	/**
	 * This status code and the ones in timestate and spestate stay at -1 until set; strings start
	 * empty.
	 */
	private int orderSta = -1;
	private String stime="";
	private String hname="";
	private String nursename="";
	private String nursephone="";
	private int timestate=-1;
	private String customername="";
	private int spestate=-1;
	private String money="";
	
	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String id) {
		this.orderId = id;
	}

	public int getOrderSta() {
		return orderSta;
	}

	public void setOrderSta(int sta) {
		this.orderSta = sta;
	}

	public String getStime() {
		return stime;
	}

	public void setStime(String time) {
		this.stime = time;
	}

	public String getHname() {
		return hname;
	}

	public void setHname(String hname) {
		this.hname = hname;
	}

	public String getNurseName() {
		return nursename;
	}

	public void setNurseName(String name) {
		this.nursename = name;
	}

	public String getNursePhone() {
		return nursephone;
	}

	public void setNursePhone(String phone) {
		this.nursephone = phone;
	}

	public void setTimestate(int stat) {
		timestate=stat;
	}
	
	public int getTimestate(){
		return timestate;
	}
	
	public String getCustomername() {
		return customername;
	}

	public void setCustomername(String name) {
		customername=name;
	}

	public int getSpestate(){
		return spestate;
	}
	
	public void setSpestate(int stat){
		spestate=stat;
	}
}
