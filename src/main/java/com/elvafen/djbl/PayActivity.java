/*
 * Starts a monthly subscription purchase as soon as the screen opens, using the user and product
 * ids from the launching intent. The result is stored in LocalStore as the VIP flag, and then the
 * activity closes itself. monthPay passes the request to the HuaweiPay singleton on the UI thread
 * and sends each result code to either paySuccessResult or payFailResult. prepare offers a path
 * that initializes the same singleton first and calls monthPay once init reports 0.
 */
package com.elvafen.djbl;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.elvafen.djbl2.R;
import com.sdk.commplatform.entry.PayResult;
import com.sdk.commplatform.listener.CallbackListener;

public class PayActivity extends Activity
{
    /**
     * Both ids start empty but are overwritten in onCreate by getStringExtra, which gives null
     * when the intent lacks that extra.
     */
    String userId = "";
    String buyProductId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        userId = getIntent().getStringExtra("userId");
        buyProductId = getIntent().getStringExtra("buyProductId");

        // The purchase is requested directly from onCreate, without going through prepare.
        monthPay();
    }

    private void prepare()
    {
        HuaweiPay.getInstance().init(this, new CallbackListener<Integer>()
        {
            public void callback(int resultCode, Integer result)
            {
                switch (resultCode)
                {
                    case 0:
                        //调用支付接口
                        monthPay();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Posts through runOnUiThread, so SDK callbacks can call it from any thread.
     */
    private void Toast(final String msg)
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                Toast.makeText(PayActivity.this,msg,Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void monthPay()
    {
        Log.d("HuaweiPay","开始计费，userId："+userId+"; buyProductId:"+buyProductId);
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                HuaweiPay.getInstance().payForMonth(PayActivity.this, userId,buyProductId, new CallbackListener<PayResult>()
                {
                    public void callback(int resultCode, PayResult payResult)
                    {
                        // Only code 0 counts as success. The codes -18004, -1 and -5 and every
                        // other value all go to payFailResult.
                        switch (resultCode)
                        {
                            case -18004:
                                payFailResult();
                                break;
                            case 0:
                                Toast("订购成功");
                                paySuccessResult();
                                break;
                            case -1:
                                payFailResult();
                                break;
                            case -5:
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

    /**
     * Writes the flag through a new LocalStore and then closes the screen, so the caller sees the
     * result only through the stored flag.
     */
    private void paySuccessResult()
    {
        LocalStore localStore = new LocalStore(this);
        localStore.saveIsVip(true);
        finish();
    }

    /**
     * Writes false rather than leaving the flag alone, so a failed or cancelled purchase also
     * clears any VIP flag stored earlier.
     */
    private void payFailResult()
    {
        LocalStore localStore = new LocalStore(this);
        localStore.saveIsVip(false);
        finish();
    }
}
