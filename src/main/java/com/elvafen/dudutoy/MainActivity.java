/*
 * Hosts a web page in a WebView and links it to a month-subscription payment SDK reached through
 * the HuaweiPay singleton. onCreate builds the view and calls prepare. prepare initialises the
 * SDK, asks for subscription status, stores the VIP flag and user ID in LocalStore, and then loads
 * the page through runH5 and loadH5Url. The page calls back into Java through the AndroidToJs
 * object registered as H5Play, which can open VideoPlayerActivity or the imported PayActivity for
 * a result. onActivityResult then refreshes the page by JavaScript and re-checks the subscription
 * in authAfterPay. The fields userId, buyProductId, backUrl and isPlayPay are shared across these
 * callbacks, and view work triggered from SDK callbacks is posted with runOnUiThread.
 */
package com.elvafen.dudutoy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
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
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.elvafen.djbl.CrashHandler;
import com.elvafen.djbl.HuaweiPay;
import com.elvafen.djbl.LocalStore;
import com.elvafen.djbl.PayActivity;
import com.elvafen.djbl2.R;
import com.odin.framework.plugable.Logger;
import com.sdk.commplatform.entry.AuthResult;
import com.sdk.commplatform.entry.PayResult;
import com.sdk.commplatform.listener.CallbackListener;

import org.json.JSONObject;

public class MainActivity extends Activity {

    /**
     * Shared log tag; the private Logger helper writes under it only when enableLogger is true,
     * while several calls go to Log directly regardless.
     */
    String TAG = "HuaweiPay";
    private WebView webview;
    private ImageView pageLoadingAnim;
    /**
     * Filled in prepare after a successful SDK init; until then it is empty, so a URL or payment
     * extra built earlier carries an empty user ID.
     */
    private String userId = ""; // 用户ID
    /**
     * Page URL handed in by the page's pay call; reloadUrl loads it again with refreshed is_vip
     * and uid parameters once a page-started payment is checked.
     */
    private String backUrl = ""; // h5返回链接
    /**
     * Taken from the first productInfos entry when the subscription check does not return 0; it
     * stays empty if the user is already subscribed or no product list came back, and it is passed
     * on as is to the payment activity.
     */
    private String buyProductId = ""; // 订阅产品ID
    /**
     * Gate for the private Logger helper; while false those messages are dropped.
     */
    boolean enableLogger = false;
    /**
     * True when payment was started from the video player's result and false when started by the
     * page's pay call; authAfterPay skips reloading backUrl while it is true.
     */
    private boolean isPlayPay = false; // 是否剧集右下角订购弹出框计费
    /**
     * Request codes tell onActivityResult which child activity returned: 1 for the video player, 2
     * for the payment screen.
     */
    private int requestPlayCode = 1; // 请求视频播放
    private int requestPayCode = 2; // 请求直接付费
    /**
     * Result code the video player must return to ask for payment after playback.
     */
    private int responsePlayCode = 3;   // 响应视频并需要计费

    /**
     * Debug-only logging wrapper; it does nothing while enableLogger is false.
     */
    private void Logger(String msg) {
        if (enableLogger) {
            Log.d(TAG, msg);
        }
    }


    /**
     * H5回调
     */
    public interface H5Result {
        /**
         * Called by the bridge's play method with the page-supplied video data plus this
         * activity's userId.
         */
        void videoPlay(String url, String title, String uId, String sourceId);
    }

    /**
     * Opens VideoPlayerActivity with the video data as extras and waits under requestPlayCode, so
     * onActivityResult can refresh the page and possibly start payment.
     */
    private H5Result h5Result = new H5Result() {
        @Override
        public void videoPlay(String url, String title, String uId, String sourceId) {
            Intent intent = new Intent(MainActivity.this, VideoPlayerActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            intent.putExtra("uId", uId);
            intent.putExtra("sourceId", sourceId);
            startActivityForResult(intent, requestPlayCode);
        }
    };


    /**
     * 支付及订购回调
     */
    public interface MyPayResult {
        void onSuccess();

        void onFail(String msg);
    }


    /**
     * 订购验证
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
            // 失败处理
            Logger("计费失败:" + msg);
            authAfterPay();
        }
    };


    /**
     * 获取用户状态后执行，主要设置状态
     */
    private void authAfterPay() {
        // A non-cancellable dialog blocks the screen while the SDK is asked for month-subscription
        // status, so the user cannot act on a stale VIP flag.
        final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setMessage("获取用户支付状态中,请稍后...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        HuaweiPay.getInstance().authForMonth(new CallbackListener<AuthResult>() {
            @Override
            public void callback(int i, AuthResult authResult) {
                // Code 0 means subscribed; any other code, error or not, stores false.
                if (i == 0) {
                    new LocalStore(MainActivity.this).saveIsVip(true);
                } else {
                    new LocalStore(MainActivity.this).saveIsVip(false);
                }
                // Dismissal and the reload below both go through runOnUiThread, so this callback
                // can run on any thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
                // 付费后或订阅凭证检验后刷新相关页面
                if (!isPlayPay) {
                    // 发送刷新指令
                    reloadUrl();
                }
            }
        });
    }

    /**
     * @param originUrl  在哪个位置修改
     * @param key        要修改的key
     * @param value      要修改的值
     */
    public static String replaceUrlParam(String originUrl, String key, String value) {
        // Rewrites every key=value match with a regular expression; the old value runs up to the
        // next '&' or the end, and key itself is read as a regex fragment. Example:
        // replaceUrlParam("a?is_vip=false&uid=7", "is_vip", "true") gives "a?is_vip=true&uid=7".
        return originUrl.replaceAll("(" + key + "=[^&]*)", key + "=" + value);
    }

    /**
     * Brings a page URL in line with current state. is_vip is overwritten or appended from
     * LocalStore, and uid is appended only when absent. Example: with the flag stored as true and
     * userId "42", "p.html?x=1" becomes "p.html?x=1&is_vip=true&uid=42".
     */
    private String transUrl(String url) {
        //是否vip状态
        if (url.contains("is_vip=")) {
            url = replaceUrlParam(url, "is_vip", new LocalStore(MainActivity.this).getIsVip() ? "true" : "false");
        } else {
            url += "&is_vip=" + (new LocalStore(MainActivity.this).getIsVip() ? "true" : "false");
        }
        //用户ID
        if (!url.contains("uid=")) {
            url += "&uid=" + userId;
        }
        return url;
    }

    /**
     * 重新刷新视频的网址
     */
    private void reloadUrl() {
        // Reloads the page the pay call came from, with is_vip and uid rebuilt by transUrl; it is
        // posted to the UI thread because it is reached from authAfterPay's SDK callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webview.loadUrl(transUrl(backUrl));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the video player always refreshes the page. If the player returned
        // responsePlayCode, payment starts with isPlayPay set, so the later authAfterPay leaves
        // the page as it is.
        if (requestCode == requestPlayCode) {
            onJsFresh();

            if (resultCode == responsePlayCode) {
                Log.d(TAG, "视频跳转计费");
                isPlayPay = true;
                gotoPayActivity(userId, buyProductId);
            }
        } else if (requestCode == requestPayCode) {
            // After the payment screen closes, whatever its result, the page is refreshed and the
            // subscription is queried again; that query also reloads backUrl when the payment came
            // from the page.
            onJsFresh();
            authAfterPay();
        }

    }

    /**
     * Starts the imported PayActivity with the user and product IDs as extras; its return lands in
     * onActivityResult under requestPayCode.
     */
    private void gotoPayActivity(String userId, String buyProductId) {
        Intent intent = new Intent(MainActivity.this, PayActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("buyProductId", buyProductId);
        startActivityForResult(intent, requestPayCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FrameLayout webviewContainer = findViewById(R.id.webview_container);
        // The WebView is created in code and kept invisible until onPageFinished, so the loading
        // animation shows first.
        webview = new WebView(this);
        webviewContainer.addView(webview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webview.setVisibility(View.INVISIBLE);

        pageLoadingAnim = findViewById(R.id.loading_anim);
        initLoadingAnimation();

        // Only SDK init starts here; the page is loaded later, from its callback.
        prepare();
    }

    public void saveLoginUser(String userId) {
        // Reports the user ID to a remote endpoint with a GET request. The response body is
        // ignored, and because each call makes a new queue, that queue is stopped on success or
        // error.
        String url = "http://203.0.113.1:56199/index.php?m=Home&c=DuduApi&a=addUser&uid=" + userId + "&UserToken=YOUR_USER_TOKEN&originId2";

        final RequestQueue mQueue = Volley.newRequestQueue(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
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

    private void initLoadingAnimation() {
        pageLoadingAnim.setImageResource(R.drawable.loading_page_animation); //设置一个动画图片
        // The cast requires the drawable resource to be an AnimationDrawable; stopLoadingAnimation
        // relies on the same drawable.
        AnimationDrawable loadingAnim = (AnimationDrawable) pageLoadingAnim.getDrawable();
        loadingAnim.start(); //启动动画
        pageLoadingAnim.setVisibility(View.VISIBLE);
    }

    private void stopLoadingAnimation() {
        AnimationDrawable loadingAnim = (AnimationDrawable) pageLoadingAnim.getDrawable();
        loadingAnim.stop();
        pageLoadingAnim.setVisibility(View.INVISIBLE);
    }

    private void loadH5Url() {
        // The start URL is filled from the stored VIP flag and userId, so with the flag true and
        // userId "42" the query reads is_vip=true&uid=42. The WebView is configured and the bridge
        // registered before loadUrl.
        final String h5Url = "http://203.0.113.1:56251/h5v2/tribeapp_test/index.html?is_vip=%s&uid=%s";

        String url = String.format(h5Url, new LocalStore(MainActivity.this).getIsVip(), userId);

        webview.getSettings().setJavaScriptEnabled(true);               //设置支持Javascript
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // WebView reports 0 to 100 while Activity.setProgress takes 0 to 10000, hence the
                // factor of 100; for example 50 becomes 5000.
                setProgress(newProgress * 100);
            }
        });

        final String h5Host = Uri.parse(h5Url).getHost();
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading a link to any other host, so
                // navigation stays on the start URL's host; same-host links load normally.
                return !h5Host.equals(Uri.parse(url).getHost());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Each finished load, the first included, hides the loading animation and shows
                // the WebView.
                stopLoadingAnimation();
                webview.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only a toast is shown; no reload is tried.
                Toast("Oh no! ");
            }
        });

        // The page reaches this object as window.H5Play.
        webview.addJavascriptInterface(new AndroidToJs(h5Result, myPayResult), "H5Play");
        webview.loadUrl(url);
    }

    /**
     * js调安卓
     */
    public class AndroidToJs {
        H5Result listener;
        MyPayResult payResult;

        public AndroidToJs(H5Result h5Result, MyPayResult payResult) {
            this.listener = h5Result;
            this.payResult = payResult;
        }

        @JavascriptInterface
        public void play(String url, String title, String sourceId) {
            // The video data comes from the page, while the user ID comes from this activity's
            // field.
            listener.videoPlay(url, title, userId, sourceId);
        }

        @JavascriptInterface
        public void pay(String pageBackUrl) {
            Log.d(TAG, "限时订购计费");
            // Remembers which page to return to and marks this as a page-started payment, so
            // authAfterPay reloads backUrl afterwards.
            backUrl = pageBackUrl;
            isPlayPay = false;
            gotoPayActivity(userId, buyProductId);
        }

        @JavascriptInterface
        public int getScreenWidth() {
            // Width in pixels of the default display.
            return getWindowManager().getDefaultDisplay().getWidth();
        }

        @JavascriptInterface
        public void exit() {
            // '继续观看' just closes the dialog; '立即退出' finishes the activity.
            new AlertDialog.Builder(MainActivity.this).setMessage("确认退出!")
                    .setPositiveButton("继续观看", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setNegativeButton("立即退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).show();

        }

        /**
         * 截取权限验证H5结果
         * 1、已订阅，-1、未订阅
         */
        @JavascriptInterface
        public void jsAuth() {
            // Asks the SDK again instead of reading LocalStore, stores nothing, and answers
            // asynchronously by calling the page's onAuthResult.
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
            // Answers at once from the stored flag, using the same 1 / -1 coding as jsAuth,
            // without asking the SDK.
            boolean isVip = new LocalStore(MainActivity.this).getIsVip();
            return isVip ? 1 : -1;
        }

        @JavascriptInterface
        public String getUserId() {
            // Reads the ID saved in prepare from LocalStore rather than the userId field.
            return new LocalStore(MainActivity.this).getUserId();
        }
    }

    private void prepare() {
        // Initialises the SDK. Code 0 leads on to the subscription query and user registration;
        // every other code reports the failure and offers only an exit through onInitFail.
        HuaweiPay.getInstance().init(this, new CallbackListener<Integer>() {
            @Override
            public void callback(int resultCode, Integer result) {

                switch (resultCode) {
                    // The three known failure codes and the default branch each log, report
                    // through CrashHandler and call onInitFail; they differ only in the message.
                    case -9990:
                        Log.i(TAG, "初始化异常，强制退出");
                        CrashHandler.getInstance().saveCrashInfoToWeb("初始化异常，强制退出");
                        onInitFail();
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
                    case 0:
                        // Every branch of this callback stores the VIP flag and ends in runH5, so
                        // the page loads whether or not the user is subscribed. Only non-zero
                        // codes with a non-null result record a product ID for later payment.
                        HuaweiPay.getInstance().authForMonth(new CallbackListener<AuthResult>() {
                            @Override
                            public void callback(int i, AuthResult authResult) {
                                switch (i) {
                                    // 成功获取订阅信息
                                    case 0:
                                        new LocalStore(MainActivity.this).saveIsVip(true);
                                        if (authResult != null) {
                                            Toast(authResult.description);
                                            Log.i(TAG, authResult.description);
                                        }
                                        runH5();
                                        break;
                                    case -1:
                                        new LocalStore(MainActivity.this).saveIsVip(false);
                                        if (authResult != null) {
                                            getBuyProductId(authResult);
                                        }
                                        runH5();
                                        Log.i(TAG, "SDK未初始化及其它错误,errorcode:" + i);
                                        break;
                                    case -5:
                                        new LocalStore(MainActivity.this).saveIsVip(false);
                                        if (authResult != null) {
                                            getBuyProductId(authResult);
                                        }
                                        runH5();
                                        Log.i(TAG, "参数错误,errorcode:" + i);
                                        break;
                                    default:
                                        new LocalStore(MainActivity.this).saveIsVip(false);
                                        if (authResult != null) {
                                            getBuyProductId(authResult);
                                        }
                                        runH5();
                                        Log.i(TAG, "其他错误,errorcode:" + i);
                                        break;
                                }
                            }

                        });
                        // The SDK's user ID fills the field used for URLs and payment, is reported
                        // by saveLoginUser, and is saved to LocalStore for the page's getUserId.
                        userId = HuaweiPay.getInstance().getUserId();
                        saveLoginUser(userId);

                        new LocalStore(MainActivity.this).saveUserId(userId);

                        break;
                    default:
                        Log.i(TAG, "其他错误：" + resultCode);
                        CrashHandler.getInstance().saveCrashInfoToWeb("初始化失败，其他错误：" + resultCode);
                        onInitFail();
                        break;
                }

            }
        });
    }

    private void onInitFail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog's only button finishes the activity; it is built on the UI thread
                // because it is reached from the SDK init callback.
                new AlertDialog.Builder(MainActivity.this).setMessage("初始化失败，点击'确定'退出")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();

            }
        });

    }

    /**
     * 获取计费产品ID
     *
     * @param authResult
     */
    private void getBuyProductId(@NonNull AuthResult authResult) {
        // Callers check authResult for null first. Only the first product is used; an empty list
        // leaves buyProductId unchanged, reports the user ID through CrashHandler and shows a
        // toast.
        if (authResult.productInfos.length > 0) {
            buyProductId = authResult.productInfos[0].productId;
        } else {
            CrashHandler.getInstance().saveCrashInfoToWeb("计费失败，未检测到产品列表，用户ID:" + userId);
            Toast("没有检测到产品列表,不能发起计费!");
        }
    }

    /**
     * 包月计费
     */
    private void monthPay() {
        // Starts the purchase on the UI thread and maps the SDK code onto myPayResult: 0 is
        // success, and every other code is a failure with its own message.
        Logger("开始计费");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HuaweiPay.getInstance().payForMonth(MainActivity.this, userId, buyProductId, new CallbackListener<PayResult>() {

                    @Override
                    public void callback(int code, PayResult payResult) {
                        switch (code) {
                            case 0:
                                // 包月的回调中不带订阅信息，所以这里通过回调自己去请求一次鉴权
                                myPayResult.onSuccess();
                                break;
                            case -18004:
                                // 取消支付
                                myPayResult.onFail("用户取消" + payResult.getTradeStatus());
                                break;
                            case -5:
                                myPayResult.onFail("参数错误");
                                break;

                            case -1:
                                // 其他错误 具体参考支付的错误码说明
                                myPayResult.onFail("SDK未初始化及其它错误,tradeStatus:" + payResult.getTradeStatus());
                                break;

                            default:
                                myPayResult.onFail("计费未知错误:" + code);
                                break;
                        }
                        if (payResult != null) {
                            // This is the imported framework Logger class, not the private Logger
                            // method of the same name, so enableLogger does not gate it.
                            Logger.d(TAG, "unipayExt PayResult : " + payResult.toString());
                        }
                    }
                });
            }
        });
    }

    private void runH5() {
        // loadH5Url touches the WebView, so it is posted to the UI thread when reached from the
        // SDK callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadH5Url();
            }
        });
    }

    private void Toast(String s) {
        // Callable from any thread because the toast is posted to the UI thread; Toast.makeText
        // below still names the widget class, since a method name does not hide a type name.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, s, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onDestroy() {
        /**清空所有Cookie*/
        CookieSyncManager.createInstance(this);  //Create a singleton CookieSyncManager within a context
        // CookieManager is process-wide, so this clears cookies for the whole app, not just this
        // WebView.
        CookieManager cookieManager = CookieManager.getInstance(); // the singleton control
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync(); // forces sync manager to sync now

        // The WebView is emptied, detached from its container and destroyed, and the reference is
        // then dropped; removing it from its parent comes before destroy, as WebView requires.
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

    @Override
    public void onBackPressed() {
        // Back is handed to the page's onBack function instead of closing the activity, so the
        // page decides and can call the bridge's exit.
        onJsBack();
    }

    /**
     * 调用JS函数
     */
    private void onJsBack() {
        // evaluateJavascript exists only from API 19, so older versions run the same javascript:
        // URL through loadUrl; the returned value is ignored.
        final String action = "javascript:onBack()";
        //4.4以上
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webview.evaluateJavascript(action, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        } else {
            webview.loadUrl(action);
        }


    }

    private void onJsFresh() {
        // Calls the page's myrefresh function by the same two routes as onJsBack.
        final String action = "javascript:myrefresh()";
        //4.4以上
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webview.evaluateJavascript(action, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        } else {
            webview.loadUrl(action);
        }
    }

    /**
     * 视频右下角弹出计费，计费页返回后调用本地播放
     */
    private void onPlayBackPay() {
        // Calls the page's onPlayBackPay function by the same two routes as onJsBack.
        final String action = "javascript:onPlayBackPay()";
        //4.4以上
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webview.evaluateJavascript(action, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        } else {
            webview.loadUrl(action);
        }
    }

    private void onAuthResult(final int i) {
        // Posted to the UI thread because jsAuth calls this from an SDK callback, and the WebView
        // must be used on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String action = "javascript:onAuthResult(" + i + ")";//1成功，-1未订阅
                //4.4以上
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    webview.evaluateJavascript(action, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                } else {
                    webview.loadUrl(action);
                }
            }
        });
    }

}
