/*
 * Hosts a Tencent X5 WebView that shows the seller page under HttpUtils.BASE_URL, adding the
 * stored user_login value as a sign parameter when there is one. The URL is rebuilt and reloaded
 * on every resume unless the last link followed was a register or forget-password page. Links open
 * inside the view, tel links open the dialer, and page loads drive a progress bar and update the
 * page URL held by the WxpaybyJS bridge exposed to JavaScript. Back steps through the page
 * history, and at its start asks before exiting the app.
 */
package com.dalvitec.tseven;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.dalvitec.tseven.base.BaseActivity;
import com.dalvitec.tseven.jsadapter.WxpaybyJS;
import com.dalvitec.tseven.service.HttpUtils;
import com.dalvitec.tseven.utils.SharedPreferencesUtils;
import com.dalvitec.tseven.utils.Utils;

/**
 * 登录、注册显示页面
 *
 */
public class webViewCenterActivity extends BaseActivity {
    public WebView webView;
    ProgressBar bar;
    /**
     * Created by InterfaceWx during setwebView, before any page loads, and updated by
     * onPageStarted.
     */
    WxpaybyJS wxpaybyJS;
    /**
     * Substrings checked against urlLoad so onResume does not reload over these pages.
     */
    private static final String REGISTER_PAGE="register";
    private static final String FORGET_PASSWORD_PAGE="forgetPassword";
    /**
     * Last URL taken through shouldOverrideUrlLoading; null until the first link is followed.
     */
    String urlLoad ;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The "tabActivity" TAG makes BaseActivity bind RemoteService through the application
        // context.
        super.onCreate(savedInstanceState,"tabActivity");
        setContentView(R.layout.activity_webview);
        Log.d("web", "onCreate");
            // Builds url before the WebView exists. The first page load happens in onResume, which
            // runs after onCreate.
            initBundle();
        bar = (ProgressBar) findViewById(R.id.myProgressBar);
        webView = (WebView) findViewById(R.id.webview_content);
        setwebView();

    }

    private void initBundle() {
        // If user_login holds abc, url becomes BASE_URL + "/seller?sign=abc"; when
        // Utils.isStringEmpty reports it empty, the sign parameter is left out.
        String userLoginCenter = SharedPreferencesUtils.getStringPreferences(this,"user_login");
        if(!Utils.isStringEmpty(userLoginCenter)) {
            url = HttpUtils.BASE_URL + "/seller?sign="+userLoginCenter;
        }else {
            url = HttpUtils.BASE_URL + "/seller";
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling, which would finish the activity.
        back();
    }

    public void back() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            DialogInterface.OnClickListener positiveListener=new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Confirming exits through MyApplication.exit instead of only finishing this
                    // activity.
                    MyApplication.getApp().exit();
                }
            };
            DialogInterface.OnClickListener negativeListener=new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            };
            alert("","确定要退出三坊七巷吗","确定",positiveListener,"取消",negativeListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("web", "onResume");
        // Rerun so that a login saved while the activity was in the background goes into the
        // reloaded URL.
        initBundle();
        if(!Utils.isStringEmpty(urlLoad)) {
            // Example: urlLoad ".../register?x" contains "register", so the page stays as it is. A
            // null urlLoad takes the else branch and loads url.
            if(!urlLoad.contains(REGISTER_PAGE)&&! urlLoad.contains(FORGET_PASSWORD_PAGE)) {
                webView.loadUrl(url);
            }
        }else{
            webView.loadUrl(url);
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("web", "onRestart");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("web", "onDestroy");

        // Destroys the WebView after the base teardown, so it must not be used after this point.
        webView.destroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("web", "onstart");
    }

    @Override
    protected void onPause() {
        Log.d("web", "onpause");

        super.onPause();
    }
    private void setwebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);//是否允许执行js
        webSettings.setSupportZoom(true);//设置是否支持缩放
        webSettings.setBuiltInZoomControls(false);// 如果WebView不想支持缩放，可以设置为false。
        webSettings.setUseWideViewPort(true);//设置可以使用缩放等参数
        webSettings.setLoadWithOverviewMode(true);   //设置是否使用高分辨率内容缩放屏幕功能
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);//设置是否加载图片，默认值 true

        // LOAD_NO_CACHE sends every load to the network, even though app cache and DOM storage are
        // switched on.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Recorded before loading so that onResume can tell which page the user moved to.
                urlLoad=url;
                if (!url.startsWith("tel"))
                    //使用自己webView加载页面
                    view.loadUrl(url);
                else
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url.replace("tel://", "tel:"))));
                return true;    // 返回为true，说明webView使用自已的方式打开网页，不会调用系统浏览器；
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Keeps the bridge's pageUrl matched to the page now loading.
                wxpaybyJS.pageUrl = url;
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides. Any lower value shows it again if hidden and sets the
                // progress, so each new load brings the bar back.
                if (newProgress == 100) {
                    bar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == bar.getVisibility()) {
                        bar.setVisibility(View.VISIBLE);
                    }
                    bar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

        });

        // The bridge is attached after the clients are set and before onResume loads the first
        // page.
        InterfaceWx();
    }

    private void InterfaceWx(){
            wxpaybyJS = new WxpaybyJS(this);
            // Registered under wxpaybyJS.TAG as the JavaScript object name, so page scripts can
            // call its exposed methods.
            webView.addJavascriptInterface(wxpaybyJS, wxpaybyJS.TAG);
    }


}
