/*
 * Stand-in for the pay and sign-in SDK com.sdk.commplatform, which no registry serves. It signs nobody up and takes
 * no money: it answers later on the main thread, as the network SDK does, and answers unpaid unless a test's own call
 * to setPaid says otherwise. A test may also set the code that Init answers.
 */
package com.sdk.commplatform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sdk.commplatform.entry.AppInfo;
import com.sdk.commplatform.entry.AuthResult;
import com.sdk.commplatform.entry.CyclePayment;
import com.sdk.commplatform.entry.PayResult;
import com.sdk.commplatform.listener.CallbackListener;

public class Commplatform {
    private static final String LOGIN_UIN = "10000001";
    private static final int FAILED = -1;
    private static Commplatform instance;
    private static boolean paid = false;
    private static int initCode = 0;

    public static synchronized Commplatform getInstance() {
        if (instance == null) {
            instance = new Commplatform();
        }
        return instance;
    }

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static void setInitCode(int code) {
        initCode = code;
    }

    private static <T> void answer(final CallbackListener<T> listener, final int code, final T result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.callback(code, result);
            }
        });
    }

    public void Init(int orientation, AppInfo info, CallbackListener<Integer> listener) {
        answer(listener, initCode, initCode);
    }

    public void authPermission(String productId, String type, String contentId, CallbackListener<AuthResult> listener) {
        answer(listener, paid ? 0 : FAILED, new AuthResult(paid ? "已订购" : "未订购", productId));
    }

    public String getLoginUin() {
        return LOGIN_UIN;
    }

    public void subsPay(CyclePayment payment, Context context, CallbackListener<PayResult> listener) {
        answer(listener, paid ? 0 : FAILED, new PayResult(paid ? "SUCCESS" : "FAILED"));
    }

    public void cancelCyclePay(String tradeNo, Context context, CallbackListener<PayResult> listener) {
        answer(listener, paid ? 0 : FAILED, new PayResult(paid ? "CANCELLED" : "FAILED"));
    }

    public void destroy() {
        // nothing is held between calls
    }
}
