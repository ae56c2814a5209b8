/*
 * Holds one change of the credit record: what changed, by how much, when, and its type. All four
 * are strings copied through setters, so changeValue keeps any sign or format the source gives it.
 */
package com.az.kycfdc.bean;

public class CreditHistoryBean {
    private String changeType;
    private String changeValue;
    private String createTime;
    private String type;

    public String getChangeType() {
        return changeType;
    }

    public void setChangeType(String changeType) {
        this.changeType = changeType;
    }

    public String getChangeValue() {
        return changeValue;
    }

    public void setChangeValue(String changeValue) {
        this.changeValue = changeValue;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
