package com.az.kycfdc.bean;

/** One invited friend: the friend and the real-name label. */
public class InviteBean {
	private String inviter;
	private String isrealname;

	public String getInviter() {
		return inviter;
	}
	public void setInviter(String inviter) {
		this.inviter = inviter;
	}
	public String getIsrealname() {
		return isrealname;
	}
	public void setIsrealname(String isrealname) {
		this.isrealname = isrealname;
	}
}
