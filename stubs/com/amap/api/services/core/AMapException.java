// Stand-in for AMap's services AMapException (the AMap search SDK is not served): an error with its message.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public AMapException(String message) {
        super(message);
    }
}
