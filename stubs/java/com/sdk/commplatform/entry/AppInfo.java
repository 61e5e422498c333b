/* Stand-in for the pay and sign-in SDK's application settings (see Commplatform). */
package com.sdk.commplatform.entry;

import android.content.Context;

public class AppInfo {
    private String appId;
    private String appKey;
    private Context ctx;
    private int versionCheckStatus;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    public void setVersionCheckStatus(int versionCheckStatus) {
        this.versionCheckStatus = versionCheckStatus;
    }
}
