/*
 * Adds the nurse, the service period, the price, rating and comment values, three status codes and
 * a service count to the base order fields, each with a plain setter and getter. Strings start
 * empty, counts and ratings start at 0, and the status codes start at -1.
 */
package com.tellanex.bean;

public class OrderDetailInfoModle extends OrderBaseModle{
	private String nursename = "";
	private String nurseid = "";
	private String nursepic = "";
	private String nursephone = "";
	private String begintime = "";
	private String endtime = "";
	private String Money = "";
	private int star = 0;
	private int alreadyco = 0;
	private int mystar = 0;
	private String mycomment = "";
	private int orderSta = -1;
	private int timestate = -1;
	private int spestate = -1;
	private int servicetimes = 0;
	/**
	 * Has no initializer, so getOrderId returns null until setOrderId is called, unlike the other
	 * string fields.
	 */
	private String orderId;
	
	public void setOrderId(String id){
		orderId=id;
	}
	
	public void setNurseName(String name){
		nursename=name;
	}
	
	public void setNurseId(String id){
		nurseid=id;
	}
	
	public void setNursePic(String pic){
		nursepic=pic;
	}
	
	public void setNursePhone(String phone) {
		nursephone = phone;
	}
	
	/**
	 * The stored value is read back by getBeiginTime, which has the same spelling.
	 */
	public void setBeiginTime(String btime) {
		begintime=btime;
	}
	
	public void setEndTime(String etime) {
		endtime = etime;
	}
	
	public void setMoney(String money) {
		Money = money;
	}
	
	public void setStar(int star) {
		this.star = star;
	}
	
	public void setAlreadyco(int co) {
		alreadyco = co;
	}
	
	public void setMyStar(int star) {
		mystar = star;
	}
	
	public void setMycomment(String comment) {
		this.mycomment = comment;
	}
	
	public void setOrdersta(int sta) {
		orderSta = sta;
	}
	
	public void setTimeSta(int sta){
		timestate=sta;
	}
	
	public void setSpesta(int sta){
		spestate=sta;
	}
	
	/**
	 * The stored value is read back by getservicetimes, which has the same lower-case spelling.
	 */
	public void setservicetimes(int sertimes) {
		servicetimes =sertimes;
	}
	
	public String getOrderId(){
		return orderId;
	}
	
	public String getNurseName(){
		return nursename;
	}
	
	public String getNurseId() {
		return nurseid;
	}
	
	public String getNursePic() {
		return nursepic;
	}

	public String getNursePhone() {
		return nursephone;
	}

	public String getBeiginTime() {
		return begintime;
	}

	public String getEndTime() {
		return endtime;
	}

	public String getMoney() {
		return Money;
	}

	public int getStar() {
		return star;
	}

	public int getAlreadyco() {
		return alreadyco;
	}

	public int getMyStar() {
		return mystar;
	}

	public String getMycomment() {
		return mycomment;
	}
	
	public int getOrderSta(){
		return orderSta;
	}
	
	public int getTimeSta(){
		return timestate;
	}
	
	/**
	 * Returns the value stored by setSpesta; the getter and setter names differ.
	 */
	public int getSpecSta(){
		return spestate;
	}
	
	public int getservicetimes(){
		return servicetimes;
	}
}
