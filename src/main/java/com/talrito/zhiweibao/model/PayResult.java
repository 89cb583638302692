/*
 * Reads only resultStatus from Alipay's map. A null map or a missing key leaves it null, so a
 * literal-first equals check is needed.
 */
package com.talrito.zhiweibao.model;

import java.util.Map;

/**
 * Alipay's result map; resultStatus "9000" means paid.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
