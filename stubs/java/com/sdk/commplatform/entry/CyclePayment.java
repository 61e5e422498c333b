/* Stand-in for the pay and sign-in SDK's subscription order (see Commplatform). */
package com.sdk.commplatform.entry;

public class CyclePayment {
    private String tradeNo;
    private String thirdAppId;
    private String thirdAppName;
    private String thirdAppPkgname;
    private String notifyURL;
    private String note;
    private String unsubNotifyURL;
    private String productId;

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public void setThirdAppId(String thirdAppId) {
        this.thirdAppId = thirdAppId;
    }

    public void setThirdAppName(String thirdAppName) {
        this.thirdAppName = thirdAppName;
    }

    public void setThirdAppPkgname(String thirdAppPkgname) {
        this.thirdAppPkgname = thirdAppPkgname;
    }

    public void setNotifyURL(String notifyURL) {
        this.notifyURL = notifyURL;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setUnsubNotifyURL(String unsubNotifyURL) {
        this.unsubNotifyURL = unsubNotifyURL;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
