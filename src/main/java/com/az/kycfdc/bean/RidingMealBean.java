/*
 * Carries one riding plan's values: a numeric type, a day count, discount, charge and real amounts
 * as longs, and a coupon name. No field is derived from another, so real_amount is kept exactly as
 * set and is not computed from the charge and discount.
 */
package com.az.kycfdc.bean;

public class RidingMealBean {
    /**
     * type is a bare number, and this class defines no constants for it.
     */
    public long type;
    public long discount_amount;
    public String coupon_name;
    public long day;
    public long charge_amount;
    public long real_amount;

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public long getDiscount_amount() {
        return discount_amount;
    }

    public void setDiscount_amount(long discount_amount) {
        this.discount_amount = discount_amount;
    }

    public String getCoupon_name() {
        return coupon_name;
    }

    public void setCoupon_name(String coupon_name) {
        this.coupon_name = coupon_name;
    }

    public long getDay() {
        return day;
    }

    public void setDay(long day) {
        this.day = day;
    }

    public long getCharge_amount() {
        return charge_amount;
    }

    public void setCharge_amount(long charge_amount) {
        this.charge_amount = charge_amount;
    }

    public long getReal_amount() {
        return real_amount;
    }

    public void setReal_amount(long real_amount) {
        this.real_amount = real_amount;
    }
}
