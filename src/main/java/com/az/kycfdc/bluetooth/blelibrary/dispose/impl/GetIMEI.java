/*
 * Handles responses coded "0529": reads the length byte, cuts that many payload bytes out as hex
 * text and broadcasts them with the GET_IMEI action.
 */
package com.az.kycfdc.bluetooth.blelibrary.dispose.impl;

import com.az.kycfdc.bluetooth.blelibrary.dispose.BaseHandler;
import com.az.kycfdc.bluetooth.blelibrary.utils.GlobalParameterUtils;
import com.az.kycfdc.bluetooth.sunshinelibrary.utils.ConvertUtils;

public class GetIMEI extends BaseHandler {

    @Override
    protected void handler(String response, int length) {
        byte[] bytes = ConvertUtils.hexString2Bytes(response);
        // byte 2 holds the payload length; the payload starts at hex offset 6
        int dataLength = bytes[2];
        // Each byte is two hex characters, hence the doubling: "0529020a0b" gives length 2 and
        // substring(6, 10), "0a0b".
        String data = response.substring(6, 6 + (dataLength << 1));
        GlobalParameterUtils.getInstance().sendBroadcast("com.sunshine.blelibrary.config.GET_IMEI_ACTION", data);
    }

    @Override
    protected String action() {
        return "0529";
    }
}
