/*
 * Runs one month-subscription purchase and then closes itself. onCreate reads the caller's userId
 * and buyProductId extras, prepare initialises the payment SDK, and on init code 0 monthPay asks
 * for the purchase on the UI thread. The purchase callback stores the VIP flag in LocalStore, true
 * only for code 0, and finishes the activity.
 */
package com.elvafen.dudutoy;

import android.app.Activity;
import android.os.Bundle;

import com.elvafen.djbl.HuaweiPay;
import com.elvafen.djbl.LocalStore;

import com.elvafen.djbl2.R;
import com.sdk.commplatform.entry.PayResult;
import com.sdk.commplatform.listener.CallbackListener;

public class PayActivity extends Activity {
    String userId = "";
    String buyProductId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        // A missing extra makes its field null, replacing the empty-string default.
        userId = getIntent().getStringExtra("userId");
        buyProductId = getIntent().getStringExtra("buyProductId");

        prepare();
    }

    private void prepare() {
        HuaweiPay.getInstance().init(this, new CallbackListener<Integer>() {
            @Override
            public void callback(int resultCode, Integer result) {

                switch (resultCode) {
                    case 0:
                        monthPay();
                        break;
                    // A failed init does nothing, so the activity stays on screen with no flag
                    // written.
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 包月计费
     */
    private void monthPay() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HuaweiPay.getInstance().payForMonth(PayActivity.this, userId, buyProductId, new CallbackListener<PayResult>() {

                    @Override
                    public void callback(int code, PayResult payResult) {
                        // Every non-zero code, cancel included, counts as failure and stores
                        // false.
                        switch (code) {
                            case 0:
                                paySuccessResult();
                                break;
                            case -18004:
                                payFailResult();
                                break;
                            case -5:
                                payFailResult();
                                break;

                            case -1:
                                // 其他错误 具体参考支付的错误码说明
                                payFailResult();
                                break;

                            default:
                                payFailResult();
                                break;
                        }
                    }
                });
            }
        });
    }

    private void paySuccessResult() {
        // The flag is written before finish, so a caller can read it from LocalStore when this
        // activity returns.
        LocalStore localStore = new LocalStore(PayActivity.this);
        localStore.saveIsVip(true);
        finish();
    }

    private void payFailResult() {
        LocalStore localStore = new LocalStore(PayActivity.this);
        localStore.saveIsVip(false);
        finish();
    }
}
