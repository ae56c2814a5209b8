package com.az.kycfdc.bean;

/** One bike-return review: QR number, time, the state label and the reason of a refusal. */
public class BikeCallBackBean {
	private String qrcodenum;
	private String createtime;
	private String isdeal;
	private String reason;

	public String getQrcodenum() {
		return qrcodenum;
	}
	public void setQrcodenum(String qrcodenum) {
		this.qrcodenum = qrcodenum;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getIsdeal() {
		return isdeal;
	}
	public void setIsdeal(String isdeal) {
		this.isdeal = isdeal;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
}
