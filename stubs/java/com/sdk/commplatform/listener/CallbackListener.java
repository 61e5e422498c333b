/* Stand-in for the pay and sign-in SDK's callback type (see Commplatform). */
package com.sdk.commplatform.listener;

public interface CallbackListener<T> {
    void callback(int code, T result);
}
