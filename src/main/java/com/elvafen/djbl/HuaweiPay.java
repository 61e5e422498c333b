/*
 * Wraps the Commplatform SDK behind one app-wide instance: SDK setup, a monthly authorization
 * check, the current login id, and starting or cancelling a recurring subscription payment.
 * payForMonth works in two steps. First getTradeNo asks the app's server for an order number over
 * Volley; only when that callback fires does getBuyInfo build a CyclePayment, which goes to
 * subsPay. init replaces the hard-coded package name with the running app's, so it should run
 * before payForMonth for orders to carry that name.
 */
package com.elvafen.djbl;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.sdk.commplatform.Commplatform;
import com.sdk.commplatform.entry.AppInfo;
import com.sdk.commplatform.entry.AuthResult;
import com.sdk.commplatform.entry.CyclePayment;
import com.sdk.commplatform.entry.PayResult;
import com.sdk.commplatform.listener.CallbackListener;

import java.util.Random;

import org.json.JSONObject;

public class HuaweiPay {
     private String appKey = "YOUR_APP_KEY";
     private String appId = "YOUR_APP_ID";
    private String authProductId = "hcdjblby025@201";
    private String authContentId = "hcdjblby025";
    private String productId = "1";

    private String thirdAppId = "1";
    private String thirdAppName = "电竞部落";
    private String thirdAppPkgName = "com.elvafen.djbl2";
    private String notifyUrl = "http://203.0.113.10:56251/notify.php";

    /**
     * Created lazily on the first getInstance call and then kept, so values stored by init stay
     * visible to every later caller.
     */
    private static HuaweiPay instance;
    public static HuaweiPay getInstance()
    {
        if (instance == null)
        {
            instance = new HuaweiPay();
        }
        return instance;
    }
    /**
     * Each character is, with even odds, an uppercase letter from 'A' (65) to 'Z' (65+25) or a
     * digit 0-9, so length 4 might give "K3Z9". A length of 0 returns "", and a null length fails
     * when it is unboxed.
     */
    public static String getRandomCharAndNumr(Integer length) {//生成指定长度的随机字母数字串
        String str = "";
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            boolean b = random.nextBoolean();
            if (b) {
                // 大写字母
                str += (char) (65 + random.nextInt(26));
            } else {
                // 数字
                str += String.valueOf(random.nextInt(10));
            }
        }
        return str;
    }

    /**
     * Fills the fields shared by every subscription order; payForMonth adds the product id
     * afterwards. The package name is whatever init last stored.
     */
    private CyclePayment getBuyInfo(String out_trade_no) {
        CyclePayment buyInfo = new CyclePayment();
        buyInfo.setTradeNo(out_trade_no);//商品订单号
        buyInfo.setThirdAppId(thirdAppId);//第三方游戏的appid
        buyInfo.setThirdAppName(thirdAppName);//第三方游戏的名称
        buyInfo.setThirdAppPkgname(thirdAppPkgName);
        buyInfo.setNotifyURL(notifyUrl);
        buyInfo.setNote("");
        buyInfo.setUnsubNotifyURL("http://203.0.113.10:56251/index.php?m=Home&c=Order&a=unsubscribeNotify");
        return buyInfo;
    }

    /**
     * Stores the running package name for getBuyInfo, then passes the app id, key and context to
     * Commplatform's Init, which reports back through callback.
     */
    public  void init(Context context ,CallbackListener<Integer> callback) {
        thirdAppPkgName = context.getPackageName();
        AppInfo info = new AppInfo();
        info.setAppId(appId);
        info.setAppKey(appKey);
        info.setCtx(context);
        info.setVersionCheckStatus(0);
        Commplatform.getInstance().Init(0, info, callback);
    }
    /**
     * The result arrives asynchronously on callback; nothing is stored here.
     */
    public  void authForMonth(CallbackListener<AuthResult> callback) {
        Commplatform.getInstance()
                .authPermission(authProductId, "2", authContentId, callback);
    }
    public String getUserId()
    {
        return Commplatform.getInstance().getLoginUin();
    }
    /**
     * Sends a GET, because Volley's JsonObjectRequest uses GET when the body is null, with userId
     * in the query and a new RequestQueue on each call. The listener gets the response's data
     * string, or "" when reading it fails or the request errors. A response without a data key
     * never calls the listener.
     */
    private void getTradeNo(Context context, String userId, final GetTradeNoListener listener)
    {
        String url = String.format("http://203.0.113.10:56199/index.php?m=Home&c=Api&a=CreatOrder&uid=%s",
                userId);
        RequestQueue queue = Volley.newRequestQueue(context);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.has("data"))
                {
                    try {
                        listener.onResult(response.getString("data"));
                    } catch (Exception e) {
                        listener.onResult("");
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onResult("");
                error.printStackTrace();
            }
        });
        queue.add(request);
    }
    /**
     * The payment starts only inside the trade-number callback. An empty trade number from a
     * failed request still reaches subsPay, and no payment starts when the callback never fires.
     */
    public  void payForMonth( Context context,  String userId , final String buyProductId, final CallbackListener<PayResult> listener) {
        getTradeNo(context, userId, new GetTradeNoListener() {
            @Override
            public void onResult(String tradeNo) {
                CyclePayment buyInfo = getBuyInfo(tradeNo);
                buyInfo.setProductId(buyProductId);
                Commplatform.getInstance().subsPay(buyInfo, context, listener);
            }
        });
    }
    public  void unSubscribe(Context context, String tradeNo, CallbackListener<PayResult> payListener) {
        Commplatform.getInstance().cancelCyclePay(tradeNo, context, payListener);
    }
    /**
     * Destroys the SDK state through Commplatform; the singleton instance itself is kept.
     */
    public  void onDestroy() {
        Commplatform.getInstance().destroy();
    }
    public  interface GetTradeNoListener
    {
        void onResult(String tradeNo);
    }
}
