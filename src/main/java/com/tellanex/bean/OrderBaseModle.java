/*
 * Holds the basic fields of an order. Hospital and city values are read and written through an
 * embedded HosModle, and customer values through an embedded CustomModle. The service time, nurse
 * sex and remark are kept directly. The delegating accessors keep no copies, so each call goes
 * straight to the embedded object.
 */
package com.tellanex.bean;

public class OrderBaseModle extends BaseModle{
	private static final long serialVersionUID = 1L;
	private String stime="";
	/**
	 * Built with four empty strings, so the hospital accessors work before any setter is called.
	 */
	private HosModle hosmodle=new HosModle("","","","");
	private CustomModle custommodle=new CustomModle("", "", "", "","");
	private String nursesex="";
	private String remark="";
	
	/**
	 * Returns the embedded object itself, so changes made through it show up in this order's
	 * hospital and city getters.
	 */
	public HosModle getHosModle() {
		return hosmodle;
	}
	public void setCityName(String parm){
		hosmodle.setCityName(parm);
	}
	
	public void setCityId(String parm){
		hosmodle.setCityId(parm);
	}
	
	public String getCityName() {
		return hosmodle.getCityName();
	}
	
	public String getCityId() {
		return hosmodle.getCityId();
	}
	
	public void setHName(String parm){
		hosmodle.setHName(parm);
	}
	
	public void setHId(String parm){
		hosmodle.setHId(parm);
	}
	
	public void setSTime(String parm){
		stime=parm;
	}
	
	public void setCustomerName(String parm){
		custommodle.setCustomerName(parm);
	}
	
	public void setCustomerID(String parm){
		custommodle.setCustomerID(parm);
	}
	
	public void setPhone(String parm){
		custommodle.setPhone(parm);
	}
	
	public void setSex(String parm){
		custommodle.setSex(parm);
	}
	
	public void setAge(String parm){
		custommodle.setAge(parm);
	}
	
	public void setNurseSex(String parm){
		nursesex=parm;
	}
	
	public void setRemark(String parm){
		remark=parm;
	}
	
	public String getHName(){
		return hosmodle.getHName();
	}
	
	public String getHId(){
		return hosmodle.getHId();
	}
	
	public String getSTime(){
		return stime;
	}
	
	public String getCustomerName(){
		return custommodle.getCustomerName();
	}
	
	public String getCustomerID(){
		return custommodle.getCustomerID();
	}
	
	public String getPhone(){
		return custommodle.getPhone();
	}
	
	public String getSex(){
		return custommodle.getSex();
	}
	
	public String getAge(){
		return custommodle.getAge();
	}
	
	public String getNurseSex(){
		return nursesex;
	}
	
	public String getRemark(){
		return remark;
	}
}
