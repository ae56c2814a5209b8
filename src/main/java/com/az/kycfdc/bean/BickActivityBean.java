/*
 * A plain holder filled through setters. Every value stays the string it is given and none is
 * parsed or checked, so the end time keeps whatever format the server sends and the URLs are
 * stored as given.
 */
package com.az.kycfdc.bean;

/**
 * One promotion: its page, description, image, title and end time as the server gives them.
 */
public class BickActivityBean {
    /**
     * The page address of the promotion, stored unchanged.
     */
    private String activity_url;
    private String activity_desc;
    /**
     * The image address, stored unchanged; nothing here loads it.
     */
    private String activity_image;
    private String activity_title;
    /**
     * End time as text; it is not converted to a date.
     */
    private String activity_end_time;

    public String getActivity_url() {
        return activity_url;
    }

    public void setActivity_url(String activity_url) {
        this.activity_url = activity_url;
    }

    public String getActivity_desc() {
        return activity_desc;
    }

    public void setActivity_desc(String activity_desc) {
        this.activity_desc = activity_desc;
    }

    public String getActivity_image() {
        return activity_image;
    }

    public void setActivity_image(String activity_image) {
        this.activity_image = activity_image;
    }

    public void setActivity_title(String activity_title) {
        this.activity_title = activity_title;
    }

    public String getActivity_end_time() {
        return activity_end_time;
    }

    public void setActivity_end_time(String activity_end_time) {
        this.activity_end_time = activity_end_time;
    }
}
