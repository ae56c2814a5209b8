/*
 * Plain data holder for the state of one bike order: seven text fields, each read and written
 * through its own getter and setter with no checks or conversion. Each field stays null until it
 * is set, and every value, including the order time, is kept as the caller's text.
 */
package com.az.kycfdc.bean;

public class BikeStateBean {
	private String pzname;  			//地址名称
	private String deviceno;		//编号
	private String seqno;			//当前流记录号
	private String userid;			//客户标识

	private String ordertime;		//用车时间
	private String gpsaddress;		//GPS地址
	private String state;			//订单状态
	
	public String getPzname() {
		return pzname;
	}
	public void setPzname(String pzname) {
		this.pzname = pzname;
	}
	public String getDeviceno() {
		return deviceno;
	}
	public void setDeviceno(String deviceno) {
		this.deviceno = deviceno;
	}
	public String getSeqno() {
		return seqno;
	}
	public void setSeqno(String seqno) {
		this.seqno = seqno;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getOrdertime() {
		return ordertime;
	}
	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}
	public String getGpsaddress() {
		return gpsaddress;
	}
	public void setGpsaddress(String gpsaddress) {
		this.gpsaddress = gpsaddress;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
}
