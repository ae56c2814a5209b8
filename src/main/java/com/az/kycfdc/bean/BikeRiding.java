/*
 * Holds one ride's values, all as plain strings: bike QR code, use time, price, battery, distance,
 * order id and use status. The fields are public, so direct access and the getters and setters
 * read and write the same storage.
 */
package com.az.kycfdc.bean;

public class BikeRiding {
    public String bikeQR;// 车二维码
    public String bikeUseTime;// 使用时长
    /**
     * Price, battery and distance are strings, so this class enforces no number format or unit and
     * parses nothing.
     */
    public String bikeUsePrice;
    public String bikeBatt;
    public String bikeDistance;
    public String bikeOrderId;
    public String useStatus;

    public String getBikeQR() {
        return bikeQR;
    }

    public void setBikeQR(String bikeQR) {
        this.bikeQR = bikeQR;
    }

    public String getBikeUseTime() {
        return bikeUseTime;
    }

    public void setBikeUseTime(String bikeUseTime) {
        this.bikeUseTime = bikeUseTime;
    }

    public String getBikeUsePrice() {
        return bikeUsePrice;
    }

    public void setBikeUsePrice(String bikeUsePrice) {
        this.bikeUsePrice = bikeUsePrice;
    }

    public String getBikeBatt() {
        return bikeBatt;
    }

    public void setBikeBatt(String bikeBatt) {
        this.bikeBatt = bikeBatt;
    }

    public String getBikeDistance() {
        return bikeDistance;
    }

    public void setBikeDistance(String bikeDistance) {
        this.bikeDistance = bikeDistance;
    }

    public String getBikeOrderId() {
        return bikeOrderId;
    }

    public void setBikeOrderId(String bikeOrderId) {
        this.bikeOrderId = bikeOrderId;
    }

    public String getUseStatus() {
        return useStatus;
    }

    public void setUseStatus(String useStatus) {
        this.useStatus = useStatus;
    }
}
