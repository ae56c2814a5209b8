package com.az.kycfdc.alipay;

import java.util.Map;

/** Alipay's answer to payV2: resultStatus "9000" is paid, "6001" cancelled, anything else failed. */
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
