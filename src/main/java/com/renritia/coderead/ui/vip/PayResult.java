package com.renritia.coderead.ui.vip;

import java.util.Map;

/**
 * Reads the result map that PayTask.payV2 returns: resultStatus ("9000" paid, "6001" cancelled,
 * anything else failed).
 */
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        // A map without "resultStatus" leaves the status null, and getResultStatus then returns
        // null.
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
