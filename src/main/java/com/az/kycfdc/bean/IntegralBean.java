/*
 * Plain data holder for one credit-score entry of a user: the entry id, the user, the score, its
 * type, a creation time, a report time, and the upordown value. All seven fields are Strings with
 * paired getters and setters and no checks. Each stays null until it is set, and scores and times
 * are kept as unparsed text.
 */
package com.az.kycfdc.bean;

public class IntegralBean {
	private String upordown;
	
	private String id;
	private String userid;
	private String creditscore;
	private String createtime;
	private String credittype;
	private String reporttime;
	
	public String getUpordown() {
		return upordown;
	}
	public void setUpordown(String upordown) {
		this.upordown = upordown;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getCreditscore() {
		return creditscore;
	}
	public void setCreditscore(String creditscore) {
		this.creditscore = creditscore;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getCredittype() {
		return credittype;
	}
	public void setCredittype(String credittype) {
		this.credittype = credittype;
	}
	public String getReporttime() {
		return reporttime;
	}
	public void setReporttime(String reporttime) {
		this.reporttime = reporttime;
	}
	
	
	
}
