/*
 * Hosts an H5 page in a WebView and connects it to a monthly-subscription payment SDK and a native
 * video player. On create, the SDK is initialized. On success the activity checks the
 * subscription, stores the VIP flag and user ID through LocalStore, registers the user with a
 * remote endpoint, and loads the page with is_vip and uid query parameters; any init failure is
 * reported to CrashHandler and leaves only an exit dialog. The page calls native code through the
 * H5Play JavaScript bridge, and native code calls page functions such as myrefresh, onBack and
 * onAuthResult. Results from the player and PayActivity come back through onActivityResult, with
 * userId, backUrl, buyProductId and isPlayPay carrying state between these asynchronous steps.
 */
package com.elvafen.djbl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.elvafen.djbl2.R;
import com.elvafen.dudutoy.VideoPlayerActivity;
import com.odin.framework.plugable.Logger;
import com.sdk.commplatform.entry.AuthResult;
import com.sdk.commplatform.entry.PayResult;
import com.sdk.commplatform.listener.CallbackListener;

import org.json.JSONObject;

public class DjblMainActivity extends Activity {
    /**
     * Log tag shared by the direct Log calls and by the Logger helper.
     */
    String TAG = "HuaweiPay";
    private WebView webview;
    private String userId = "";
    /**
     * Address the page supplies through pay(); after a page-started payment, reloadUrl loads it
     * with is_vip and uid brought up to date.
     */
    private String backUrl = "";
    /**
     * First product ID from a subscription check that did not succeed; it stays empty until
     * getBuyProductId finds a product and is passed unchanged to PayActivity.
     */
    private String buyProductId = "";
    /**
     * Logger writes only when this is true, so with false every Logger(...) call does nothing
     * while direct Log calls still print.
     */
    boolean enableLogger = false;
    /**
     * True when the pending payment was requested by the video player; authAfterPay then leaves
     * the page as it is instead of reloading backUrl.
     */
    private boolean isPlayPay = false;
    /**
     * Request codes tell onActivityResult which child activity returned: 1 for the player, 2 for
     * PayActivity.
     */
    private int requestPlayCode = 1;
    private int requestPayCode = 2;
    /**
     * Result code the player returns to ask for a payment; any other result from the player only
     * refreshes the page.
     */
    private int responsePlayCode = 3;


    private void  Logger(String msg) {
        if (enableLogger) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Re-checks the subscription after a payment attempt, with a non-cancelable progress dialog
     * shown until the check answers. Code 0 stores VIP true and any other code stores false, so
     * the flag follows the latest check rather than the payment outcome.
     */
    private void authAfterPay() {
        ProgressDialog progressDialog = new ProgressDialog(DjblMainActivity.this);
        progressDialog.setMessage("获取用户支付状态中,请稍后...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        //鉴权
        HuaweiPay.getInstance().authForMonth(new CallbackListener<AuthResult>() {
            @Override
            public void callback(int i, AuthResult authResult) {
                if (i == 0) {
                    new LocalStore(DjblMainActivity.this).saveIsVip(true);
                } else {
                    new LocalStore(DjblMainActivity.this).saveIsVip(false);
                }
                // Dismissal is posted to the UI thread, as with the other view changes made from
                // SDK callbacks in this class.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
                // 非播放页发起的计费，重新加载返回地址
                if (!isPlayPay) {
                    // reloadUrl posts its own work to the UI thread, so it can be called directly
                    // from this callback.
                    reloadUrl();
                }

            }
        });
    }

    /**
     * Rewrites each key=... occurrence to key=value by regex, where the old value runs up to the
     * next & or the end of the string. Example: "p.html?is_vip=false&uid=7" with key is_vip and
     * value true gives "p.html?is_vip=true&uid=7". Regex-special characters in key, and $ or \ in
     * value, keep their regex meaning.
     */
    public static String replaceUrlParam(String oldUrl,String key,String value){
        return  oldUrl.replaceAll("(" + key + "=[^&]*)", key + "=" + value);
    }

    /**
     * Sets is_vip from the stored flag, either replacing it or appending it, and appends uid only
     * when none is present. Example: "x.html?page=2" with the flag false and userId "42" becomes
     * "x.html?page=2&is_vip=false&uid=42". An existing uid is kept unchanged.
     */
    private String transUrl(String url){
        if (url.contains("is_vip=")) {
            url = replaceUrlParam(url,"is_vip",new LocalStore(this).getIsVip()?"true":"false");
        } else {
            url = url+"&is_vip="+(new LocalStore(this).getIsVip()?"true":"false");
        }
        if (!url.contains("uid=")){
            url = url+"&uid="+userId;
        }
        return  url;
    }
    private void reloadUrl(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webview.loadUrl(transUrl(backUrl));
            }
        });
    }

    /**
     * A return from the player (code 1) always refreshes the page. If the player returned 3,
     * payment starts with isPlayPay set, so the page is not reloaded afterwards. A return from
     * PayActivity (code 2) refreshes the page and re-checks the subscription, whatever its
     * resultCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestPlayCode) {
            onJsFresh();// 回调js刷新
            if (resultCode == responsePlayCode) {
                Log.d(TAG, "视频跳转计费");
                isPlayPay = true;
                gotoPayActivity(userId,buyProductId);
            }
        } else if (requestCode == requestPayCode) {
            onJsFresh();// 回调js刷新
            authAfterPay();
        }
    }

    /**
     * Starts PayActivity with the user and product IDs as extras; its return is handled under
     * requestPayCode in onActivityResult.
     */
    private void gotoPayActivity(String uId,String productId) {
        Intent intent = new Intent(DjblMainActivity.this, PayActivity.class);
        intent.putExtra("userId", uId);
        intent.putExtra("buyProductId", productId);
        startActivityForResult(intent, requestPayCode);
    }

    /**
     * Called by the bridge's play(); the player is opened for a result so that its return arrives
     * under requestPlayCode.
     */
    private H5Result h5Result = new H5Result() {
        @Override
        public void videoPlay(String playUrl, String title, String uId, String sourceId) {
            Intent intent = new Intent(DjblMainActivity.this, VideoPlayerActivity.class);
            intent.putExtra("url", playUrl);
            intent.putExtra("title", title);
            intent.putExtra("uId", uId);
            intent.putExtra("sourceId", sourceId);
            startActivityForResult(intent, requestPlayCode);
        }
    };

    /**
     * Both outcomes re-run authAfterPay, so the stored VIP flag is refreshed whether the payment
     * succeeded or failed; only success shows a toast.
     */
    private MyPayResult myPayResult = new MyPayResult() {
        @Override
        public void onSuccess() {
            Toast("计费成功");
            Logger("计费成功");
            authAfterPay();
        }

        @Override
        public void onFail(String msg) {
            Logger("计费失败:"+msg);
            authAfterPay();
        }
    };

    /**
     * The WebView is created in code, fills the container, and stays invisible until the first
     * page finishes loading. prepare then starts SDK init, which eventually loads the page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FrameLayout frameLayout = findViewById(R.id.webview_container);
        webview = new WebView(this);
        frameLayout.addView(webview,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webview.setVisibility(View.INVISIBLE);
        prepare();
    }


    /**
     * Registers the user ID with the remote API through a GET request whose JSON response is
     * ignored. Each call builds its own request queue and stops it after either the response or
     * the error, so the queue lasts only for that single request.
     */
    public void saveLoginUser(final String userId) {
        final String requestUrl = "http://203.0.113.10:56199/index.php?m=Home&c=DuduApi&a=addUser&uid="+userId+"&UserToken=YOUR_USER_TOKEN&originId2";
        final RequestQueue mQueue = Volley.newRequestQueue(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, requestUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        mQueue.stop();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mQueue.stop();
            }
        });
        mQueue.add(jsonObjectRequest);
    }



    /**
     * Builds the page URL from the stored VIP flag and userId, where %s formats the boolean as
     * true or false. Example: flag true and userId "42" give is_vip=true&uid=42.
     */
    private void loadH5Url() {
        String url = "http://203.0.113.10:56251/h5v2/tribeapp_test/index.html?is_vip=%s&uid=%s";
        url = String.format(url, new LocalStore(DjblMainActivity.this).getIsVip(), userId);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // WebView reports progress from 0 to 100, while Activity.setProgress takes 0 to
                // 10000, so 50 percent becomes 5000.
                setProgress(newProgress * 100);
            }
        });
        // The host is captured once from the start URL, and later navigations are compared against
        // it.
        final String h5Host = Uri.parse(url).getHost();
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL. With no other handling
                // here, links to other hosts or URLs without a host do nothing, while same-host
                // links load in place.
                return !h5Host.equals(Uri.parse(url).getHost());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Reveals the WebView, hidden since onCreate, once any page finishes.
                webview.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast("Oh no! ");
            }
        });
        // Exposes AndroidToJs to the page as H5Play. It is added before loadUrl so that the first
        // page already sees it.
        webview.addJavascriptInterface(new AndroidToJs(h5Result, myPayResult), "H5Play");
        webview.loadUrl(url);
    }

    /**
     * Initializes the payment SDK. On success it checks the subscription, and each outcome stores
     * the VIP flag and calls runH5; outcomes other than 0 also take the first offered product ID
     * for later payment. Every init failure code logs, reports through CrashHandler and shows the
     * exit dialog, so the page is never loaded.
     */
    private void prepare() {
        HuaweiPay.getInstance().init(this, new CallbackListener<Integer>() {
            @Override
            public void callback(int i, Integer integer) {
                switch (i) {
                    case 0:
                        HuaweiPay.getInstance().authForMonth(new CallbackListener<AuthResult>() {
                            @Override
                            public void callback(int i, AuthResult authResult) {
                                switch (i) {
                                    // 鉴权成功后，通知H5。
                                    case 0:
                                        // 已认证扣费成功
                                        new LocalStore(DjblMainActivity.this).saveIsVip(true);

                                        if(authResult != null) {
                                            Toast(authResult.description);
                                            Log.i(TAG, authResult.description);
                                        }
                                        runH5();
                                        break;
                                    case -1:
                                        new LocalStore(DjblMainActivity.this).saveIsVip(false);
                                        if(authResult != null) {
                                            getBuyProductId(authResult);
                                        }
                                        runH5();
                                        Log.i(TAG, "SDK未初始化及其它错误" + ",description:" + (authResult != null ? authResult.description : null));
                                        break;
                                    case -5:
                                        new LocalStore(DjblMainActivity.this).saveIsVip(false);
                                        if(authResult != null) {
                                            getBuyProductId(authResult);
                                        }
                                        runH5();
                                        Log.i(TAG, "参数错误" + ",description:" + (authResult != null ? authResult.description : null));
                                        break;
                                    default:
                                        new LocalStore(DjblMainActivity.this).saveIsVip(false);
                                        if(authResult != null) {
                                            getBuyProductId(authResult);
                                        }
                                        runH5();
                                        Log.i(TAG, "其他错误" + ",description:" + (authResult != null ? authResult.description : null));
                                        break;
                                }
                            }
                        });
                        // The user ID is read, registered remotely and stored right after the
                        // subscription check is issued; loadH5Url reads it from userId, and the
                        // bridge's getUserId reads it from LocalStore.
                        userId = HuaweiPay.getInstance().getUserId();
                        saveLoginUser(userId);
                        new LocalStore(DjblMainActivity.this).saveUserId(userId);
                        break;
                    case -23002:
                        Log.i(TAG, "网络超时");
                        CrashHandler.getInstance().saveCrashInfoToWeb("初始化失败，网络超时");
                        onInitFail();
                        break;
                    case -9991:
                        Log.i(TAG, "无网络");
                        CrashHandler.getInstance().saveCrashInfoToWeb("初始化失败，无网络");
                        onInitFail();
                        break;
                    case -9990:
                        Log.i(TAG, "初始化异常，强制退出");
                        CrashHandler.getInstance().saveCrashInfoToWeb("初始化异常，强制退出");
                        onInitFail();
                        break;
                    default:
                        Log.i(TAG, "其他错误：" + i);
                        CrashHandler.getInstance().saveCrashInfoToWeb("初始化失败，其他错误：" + i);
                        onInitFail();
                        break;
                }
            }
        });
    }

    /**
     * Shows a dialog whose only button finishes the activity; it is posted to the UI thread
     * because the SDK init callback calls it.
     */
    private void onInitFail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(DjblMainActivity.this).setMessage("初始化失败，点击'确定'退出").setPositiveButton(
                        "确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
            }
        });
    }

    /**
     * 鉴权结果检测到有产品列表，获取首个产品列表ID
     */
    private void getBuyProductId(@NonNull AuthResult authResult) {
        // With an empty product list, buyProductId keeps its previous value (empty at start), and
        // the problem is reported and shown as a toast.
        if (authResult.productInfos.length > 0) {
            buyProductId = authResult.productInfos[0].productId;
            Log.d(TAG, " buyProductId:" + buyProductId);
        } else {
            CrashHandler.getInstance().saveCrashInfoToWeb("计费失败，未检测到产品列表，用户ID:"+userId);
            Toast("没有检测到产品列表,不能发起计费!");
        }
    }


    /**
     * 包月计费
     */
    private void monthPay() {
        // Starts the monthly payment on the UI thread with the stored user and product IDs. Code 0
        // goes to myPayResult.onSuccess, and -18004, -1, -5 or any other code goes to onFail with
        // a message, so both paths end in authAfterPay.
        Logger( "开始计费");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HuaweiPay.getInstance().payForMonth(DjblMainActivity.this, userId, buyProductId,
                        new CallbackListener<PayResult>() {
                            @Override
                            public void callback(int code, PayResult payResult) {
                                switch (code) {
                                    case 0:
                                        Log.d(TAG, "鉴权成功");
                                        myPayResult.onSuccess();
                                        break;
                                    case -18004:
                                        myPayResult.onFail("用户取消" + (payResult != null ? payResult.getTradeStatus() : null));
                                        break;
                                    case -1:
                                        myPayResult.onFail("SDK未初始化及其它错误" + ",tradeStatus:" + (payResult != null ? payResult.getTradeStatus() : null));
                                        break;
                                    case -5:
                                        myPayResult.onFail("参数错误");
                                        break;
                                    default:
                                        myPayResult.onFail("计费未知错误:" + code);
                                        break;
                                }
                                if (payResult != null) {
                                    Logger.d(TAG, "unipayExt PayResult : " + payResult);
                                }
                            }
                        }
                );
            }
        });
    }

    /**
     * Loads the page on the UI thread, because runH5 is called from the SDK auth callback.
     */
    private void runH5() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadH5Url();
            }
        });
    }

    /**
     * Shows a short toast from any thread by posting it to the UI thread.
     */
    private void Toast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DjblMainActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Clears all WebView cookies, then tears down the WebView: blank page, clients removed,
     * JavaScript off, and detached from its parent before destroy(). The SDK is released before
     * super.onDestroy.
     */
    @Override
    protected void onDestroy() {

        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();

        if (webview != null) {
            webview.clearCache(true);
            webview.clearFormData();
            webview.clearMatches();
            webview.clearSslPreferences();
            webview.clearDisappearingChildren();
            webview.clearHistory();
            webview.clearAnimation();
            webview.loadUrl("about:blank");
            webview.removeAllViews();
            webview.freeMemory();
            webview.setWebChromeClient(null);
            webview.setWebViewClient(null);
            webview.getSettings().setJavaScriptEnabled(false);
            webview.clearCache(true);
            ((ViewGroup) webview.getParent()).removeView(webview);
            webview.destroy();
            webview = null;
        }
        HuaweiPay.getInstance().onDestroy();
        super.onDestroy();
    }

    /**
     * Never calls super, so the back key does not finish the activity; the page's onBack()
     * decides, and it can call the bridge's exit() to leave.
     */
    @Override
    public void onBackPressed() {
        onJsBack();
    }

    public class AndroidToJs  {
        H5Result listener;
        MyPayResult payResult;
        public AndroidToJs(H5Result h5Result,MyPayResult payResult){
            this.listener = h5Result;
            this.payResult = payResult;
        }

        @JavascriptInterface
        public void play(String playUrl,String title,String sourceId){
            // The page supplies URL, title and source ID; the user ID comes from the activity
            // field.
            listener.videoPlay(playUrl,title,userId,sourceId);
        }

        @JavascriptInterface
        public void pay(String pageBackUrl){
            Log.d(TAG, "限时订购计费");
            // 播放跳回来地址
            backUrl = pageBackUrl;
            // Marks this payment as page-started, so authAfterPay reloads backUrl when PayActivity
            // returns.
            isPlayPay = false;
            gotoPayActivity(userId,buyProductId);
        }

        @JavascriptInterface
        public int getScreenWidth(){
            // Width of the default display in pixels.
            return getWindowManager().getDefaultDisplay().getWidth();
        }

        @JavascriptInterface
        public void exit() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The positive button only closes the dialog; the negative button finishes the
                    // activity.
                    new AlertDialog.Builder(DjblMainActivity.this).setMessage("确认退出!").setPositiveButton(
                            "继续观看", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setNegativeButton("立即退出", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();
                }
            });

        }

        @JavascriptInterface
        public void jsAuth() {
            // Runs a fresh subscription check and reports it to the page as 1 on success or -1
            // otherwise, the same coding as getVipState. Unlike authAfterPay, it does not update
            // the stored flag.
            HuaweiPay.getInstance().authForMonth(new CallbackListener<AuthResult>() {
                @Override
                public void callback(int i, AuthResult authResult) {
                    if (i == 0) {
                        onAuthResult(1);
                    } else {
                        onAuthResult(-1);
                    }
                }
            });
        }

        @JavascriptInterface
        public int getVipState() {
            // Reads the stored flag rather than asking the SDK, so it reflects the last check that
            // saved a value.
            boolean isVip = new LocalStore(DjblMainActivity.this).getIsVip();
            return isVip ? 1 : -1;
        }

        @JavascriptInterface
        public String getUserId() {
            // Returns the ID stored during prepare through LocalStore, not the userId field.
            return new LocalStore(DjblMainActivity.this).getUserId();
        }

    }


    //回调js返回键
    private void onJsBack() {
        // evaluateJavascript exists from API 19, the first level above JELLY_BEAN_MR2; older
        // devices run the call by loading a javascript: URL. The returned value is ignored.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webview.evaluateJavascript("javascript:onBack()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });
        }else {
            webview.loadUrl("javascript:onBack()");
        }
    }

    //刷新
    private void onJsFresh() {

        // Same version split as onJsBack, calling the page's myrefresh().
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webview.evaluateJavascript("javascript:myrefresh()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });
        }else {
            webview.loadUrl("javascript:myrefresh()");
        }
    }

    //回调js onPlayBackPay
    private void onPlayBackPay() {
        // Same version split, calling the page's onPlayBackPay().
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webview.evaluateJavascript("javascript:onPlayBackPay()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });
        }else {
            webview.loadUrl("javascript:onPlayBackPay()");
        }
    }

    /**
     * Inserts code as a number literal, for example onAuthResult(-1). The call is posted to the UI
     * thread because jsAuth's SDK callback invokes it.
     */
    private void onAuthResult(final int code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    webview.evaluateJavascript("javascript:onAuthResult(" + code + ")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                        }
                    });
                }else {
                    webview.loadUrl("javascript:onAuthResult(" + code + ")");
                }
            }
        });
    }


    /**
     * Callback from the bridge's play() that opens the native player.
     */
    public interface H5Result {
        void videoPlay(String url, String title, String userId,String sourceId);
    }

    /**
     * Payment outcome callback; monthPay reports to it, and the bridge receives a reference to it.
     */
    public interface MyPayResult {

        void onSuccess();

        void onFail(String msg);
    }
}
