/*
 * Holds one entry of the account details: amount, time, bill type and pay type. Each field is kept
 * as the string it is given, with no parsing or checks, so any formatting is left to whoever shows
 * it.
 */
package com.az.kycfdc.bean;

public class AccountDetailedBean {
    private String bill_amount;
    private String bill_time;
    private String bill_type;
    private String pay_type;

    public String getBill_amount() {
        return bill_amount;
    }

    public void setBill_amount(String bill_amount) {
        this.bill_amount = bill_amount;
    }

    public String getBill_time() {
        return bill_time;
    }

    public void setBill_time(String bill_time) {
        this.bill_time = bill_time;
    }

    public String getBill_type() {
        return bill_type;
    }

    public void setBill_type(String bill_type) {
        this.bill_type = bill_type;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }
}
