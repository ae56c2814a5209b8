/*
 * A plain holder filled through setters. The amount and time stay strings, so any arithmetic or
 * formatting is up to whoever reads them, and the card number is kept as given.
 */
package com.az.kycfdc.bean;

/** One withdrawal: order number, card, bank, amount and time. */
public class QueryWithdrawBean {
	private String seqno;
	private String bankcardnumber;
	private String bankname;
	private String cashmoney;
	private String cashdatetime;

	public String getSeqno() {
		return seqno;
	}
	public void setSeqno(String seqno) {
		this.seqno = seqno;
	}
	public String getBankcardnumber() {
		return bankcardnumber;
	}
	public void setBankcardnumber(String bankcardnumber) {
		this.bankcardnumber = bankcardnumber;
	}
	public String getBankname() {
		return bankname;
	}
	public void setBankname(String bankname) {
		this.bankname = bankname;
	}
	public String getCashmoney() {
		return cashmoney;
	}
	public void setCashmoney(String cashmoney) {
		this.cashmoney = cashmoney;
	}
	public String getCashdatetime() {
		return cashdatetime;
	}
	public void setCashdatetime(String cashdatetime) {
		this.cashdatetime = cashdatetime;
	}
}
