/*
 * Shows a screen with one button that asks the HuaweiPay singleton to cancel a subscription. A
 * result code of 0 shows a toast saying the platform accepted the request; any other code is only
 * logged together with the code.
 */
package com.elvafen.djbl;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.elvafen.djbl2.R;
import com.sdk.commplatform.entry.PayResult;
import com.sdk.commplatform.listener.CallbackListener;

public class TestUnsubscribe extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_unsubscribe);
        Button unSubscribe = findViewById(R.id.unsubscribe);
        unSubscribe.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The id is fixed in code, so every press sends the same request, whoever is using
                // the app.
                HuaweiPay.getInstance().unSubscribe(TestUnsubscribe.this, "B702207712043108", new CallbackListener<PayResult>()
                {
                    @Override
                    public void callback(int i, PayResult payResult)
                    {
                        if (i == 0)
                        {
                            // The toast is posted with runOnUiThread, so the callback does not
                            // need to arrive on the main thread.
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Toast.makeText(TestUnsubscribe.this,"取消订购平台已受理",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        else
                        {
                            Log.i("TestUnsubscribe","取消订购失败:"+i);
                        }
                    }
                });
            }
        });
    }
}
