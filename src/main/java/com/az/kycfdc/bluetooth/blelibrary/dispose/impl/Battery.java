/*
 * Broadcasts the battery action for responses coded "0202": an empty string when the response
 * begins "020201ff", otherwise the byte at hex offset 6.
 */
package com.az.kycfdc.bluetooth.blelibrary.dispose.impl;

import com.az.kycfdc.bluetooth.blelibrary.dispose.BaseHandler;
import com.az.kycfdc.bluetooth.blelibrary.utils.GlobalParameterUtils;

public class Battery extends BaseHandler {

    @Override
    protected void handler(String response, int length) {
        if (response.startsWith("020201ff")) {
            GlobalParameterUtils.getInstance().sendBroadcast("com.sunshine.blelibrary.config.battery_action", "");
        } else {
            // For "02020164" this yields "64", still as hex text.
            String battery = response.substring(6, 8);
            GlobalParameterUtils.getInstance().sendBroadcast("com.sunshine.blelibrary.config.battery_action", battery);
        }
    }

    @Override
    protected String action() {
        return "0202";
    }
}
