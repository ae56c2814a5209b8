/*
 * Broadcasts each response coded "0522" whole, with no length byte read or payload cut out, so
 * GET_WORK_STATUS receivers get the full hex string.
 */
package com.az.kycfdc.bluetooth.blelibrary.dispose.impl;

import com.az.kycfdc.bluetooth.blelibrary.dispose.BaseHandler;
import com.az.kycfdc.bluetooth.blelibrary.utils.GlobalParameterUtils;

public class GetWorkStatus extends BaseHandler {

    @Override
    protected void handler(String response, int length) {
        GlobalParameterUtils.getInstance().sendBroadcast("com.sunshine.blelibrary.config.GET_WORK_STATUS", response);
    }

    @Override
    protected String action() {
        return "0522";
    }
}
