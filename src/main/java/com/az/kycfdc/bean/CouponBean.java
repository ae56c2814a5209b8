/*
 * Holds one coupon as strings. CouponAdapter parses raffle_amount as cents and divides it by 100,
 * and reads state as "0" unused, "1" used, anything else expired. The other fields are shown or
 * stored as given.
 */
package com.az.kycfdc.bean;

public class CouponBean {
    private String raffle_url;
    private String expire_time;
    private String raffle_name;
    /**
     * Cents as text, e.g. "1500" for 15 yuan; it must parse as a float where it is displayed.
     */
    private String raffle_amount;
    private String raffle_type;
    private String state;

    public void setRaffle_url(String raffle_url) {
        this.raffle_url = raffle_url;
    }

    public String getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(String expire_time) {
        this.expire_time = expire_time;
    }

    public String getRaffle_name() {
        return raffle_name;
    }

    public void setRaffle_name(String raffle_name) {
        this.raffle_name = raffle_name;
    }

    public String getRaffle_amount() {
        return raffle_amount;
    }

    public void setRaffle_amount(String raffle_amount) {
        this.raffle_amount = raffle_amount;
    }

    public void setRaffle_type(String raffle_type) {
        this.raffle_type = raffle_type;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
