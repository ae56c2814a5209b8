/*
 * Plain data holder for one ride record: where and when it began and ended, the bike and the user,
 * the model used, the charge, and start and end coordinates. Every field is a String with a paired
 * getter and setter and no validation. Numbers such as the row number, the amount and the
 * coordinates therefore come in and go out as text, and whoever does arithmetic with them must
 * parse them first.
 */
package com.az.kycfdc.bean;

public class CyclingRecordBean {
	/**
	 * The row number is text, so sorting it as a string compares characters: "10" comes before
	 * "9".
	 */
	private String rownum;	 		//序号
	private String startpoint;		//骑车开始的地址
	private String seqno;			//骑行流水号
	private String deviceno;		//车辆编号
	private String endpoint;         //骑车结束的地址
	private String createdate;       //骑车写入时间
	private String usedtime;      //用车时间
	private String userid;     //用户账号
	private String equipmentName;   //用车型号
	private String userMoney;      //扣费或涨费
	private String status;
	
	/**
	 * A point is split across two text fields, so placing the start or end point needs both its
	 * longitude and its latitude to be set.
	 */
	private String startlong;		//开始经度
	private String startlat;		//开始纬度
	private String endlong;          //结束经度
	private String endlat;         //结束纬度
	
	public String getUserMoney() {
		return userMoney;
	}
	public void setUserMoney(String userMoney) {
		this.userMoney = userMoney;
	}
	public String getEquipmentName() {
		return equipmentName;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setEquipmentName(String equipmentName) {
		this.equipmentName = equipmentName;
	}
	public String getRownum() {
		return rownum;
	}
	public void setRownum(String rownum) {
		this.rownum = rownum;
	}
	public String getStartpoint() {
		return startpoint;
	}
	public void setStartpoint(String startpoint) {
		this.startpoint = startpoint;
	}
	public String getSeqno() {
		return seqno;
	}
	public void setSeqno(String seqno) {
		this.seqno = seqno;
	}
	public String getDeviceno() {
		return deviceno;
	}
	public void setDeviceno(String deviceno) {
		this.deviceno = deviceno;
	}
	public String getEndpoint() {
		return endpoint;
	}
	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}
	public String getCreatedate() {
		return createdate;
	}
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
	public String getUsedtime() {
		return usedtime;
	}
	public void setUsedtime(String usedtime) {
		this.usedtime = usedtime;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getStartlong() {
		return startlong;
	}
	public void setStartlong(String startlong) {
		this.startlong = startlong;
	}
	public String getStartlat() {
		return startlat;
	}
	public void setStartlat(String startlat) {
		this.startlat = startlat;
	}
	public String getEndlong() {
		return endlong;
	}
	public void setEndlong(String endlong) {
		this.endlong = endlong;
	}
	public String getEndlat() {
		return endlat;
	}
	public void setEndlat(String endlat) {
		this.endlat = endlat;
	}
	
	
}
