/* Stand-in for the pay and sign-in SDK's payment answer (see Commplatform). */
package com.sdk.commplatform.entry;

public class PayResult {
    private String tradeStatus;

    public PayResult(String tradeStatus) {
        this.tradeStatus = tradeStatus;
    }

    public String getTradeStatus() {
        return tradeStatus;
    }

    @Override
    public String toString() {
        return "PayResult{tradeStatus=" + tradeStatus + "}";
    }
}
