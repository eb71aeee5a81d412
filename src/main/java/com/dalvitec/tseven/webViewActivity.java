/*
 * Hosts a WebView that loads the banner_url extra and changes its behaviour according to the
 * banner_which mode number. Mode 1 or 3 adds the WxpaybyJS JavaScript interface, mode 3 also
 * reloads the start URL on every resume, and mode 2 or 3 asks before exiting the app once there is
 * no page history left. responseUrl tracks the current page, updated by link interception and by
 * page completion, and it drives the back key: a URL containing appback closes the screen at once,
 * while any other URL steps back through the history first. Links starting with tel open a confirm
 * dialog and a dialer intent instead of being loaded.
 */
package com.dalvitec.tseven;

import android.content.Context;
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
import com.dalvitec.tseven.utils.Utils;

public class webViewActivity extends BaseActivity {

    String url;//连接地址
    /**
     * Mode from banner_which; 0 when absent, which gives plain browsing with no interface, no
     * reload on resume and no exit dialog.
     */
    int which;//连接之后操作
    ProgressBar bar;
    public WebView webView;
    /**
     * Null unless the mode is 1 or 3; onPageStarted checks for null before writing to it.
     */
    WxpaybyJS wxpaybyJS;//js接口
    /**
     * Last URL seen by shouldOverrideUrlLoading or onPageFinished; while it is still null, the
     * back key goes through back().
     */
    String responseUrl;//当前网页地址
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,"webViewActivity");
        setContentView(R.layout.activity_webview);
        initBundle();
        bar = (ProgressBar) findViewById(R.id.myProgressBar);
        webView = (WebView) findViewById(R.id.webview_content);
        WebViewClient mWebViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // Every intercepted URL is recorded first, even one that is then handled as a
                // phone link.
                responseUrl=s;
                if (responseUrl.startsWith("tel")) {
                    final String phoneStr = responseUrl.replace("tel://","");
                    DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int whichButton) {
                            Intent mIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phoneStr));
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(mIntent);
                        }
                    };
                    DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {  //取消监听
                        @Override
                        public void onClick(DialogInterface dialogInterface, int whichButton) {
                            dialogInterface.dismiss();
                        }};
                    alert("","确定要拨打"+phoneStr,"确定",positiveListener,"取消",negativeListener);
                    // Returning true stops the WebView from loading the tel link itself.
                    return true;
                }else {
                    return super.shouldOverrideUrlLoading(webView, s);
                }
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                // Passes the URL of the page now starting to the JS interface, when one exists.
                if (wxpaybyJS != null) {
                    wxpaybyJS.pageUrl = s;
                }
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                responseUrl=s;
            }
        };

        // Settings, progress handling and the JS interface are set up before the first loadUrl, so
        // the first page already has them.
        setwebView();

        webView.setWebViewClient(mWebViewClient);
        webView.loadUrl(url);
    }

    /**
     * 获取bundle
     */
    private void initBundle(){
        Intent intent=getIntent();
        if(intent!=null){
            Bundle b=intent.getExtras();
            if(b!=null){
                url = b.getString("banner_url");
                which = b.getInt("banner_which");
            }
        }
    }
    /**
     * 按返回键 判断功能
     */
    @Override
    public void onBackPressed() {
        // Any URL containing appback, for example one with appback in its query string, makes the
        // back key close this screen without walking the page history.
        String tag = "appback";
        if (!Utils.isStringEmpty(responseUrl)){
            if (responseUrl.contains(tag)){
                finish();
            }else {
                back();
            }

        }else {
            back();
        }


    }

    /**
     * 判断前进 后退
     */
    public void back(){
        // Page history is used first; only on the first page does the mode decide between an exit
        // prompt and simply finishing.
        if ( webView.canGoBack() ) {
            webView.goBack();
        }
        else {
            if(which==2||which==3){//确认后退出应用
                DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                        // Exits through the application object instead of just finishing this
                        // screen.
                        MyApplication.getApp().exit();
                    }
                };
                DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {  //取消监听
                    @Override
                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                        dialogInterface.dismiss();
                    }};
                alert("","确定要退出三坊七巷吗","确定",positiveListener,"取消",negativeListener);
            }else {
                finish();
            }

        }
    }

    /**
     * 加载新网页
     *
     * @param url
     */
    public void loadMyUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("web","onResume");
        // Mode 3 reloads the start URL on every resume; since onResume also runs right after
        // onCreate, the first page is requested twice at launch.
        if (which==3){  //刷新

            webView.loadUrl(url);
        }
    }

    /**
     * 页面销毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d("webviewv", "finish  66666");
        // Releases the WebView's resources once the superclass teardown has run.
        webView.destroy();
    }

    @Override
    protected void onPause() {
        Log.d("webviewv", "onPause  66666");
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("webviewv", "onRestart  66666");
    }

    /**
     * webview响应设置
     */
    private void setwebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);// 支持缩放
        settings.setBuiltInZoomControls(false);// 不显示缩放控件
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(true); // 设置缓存
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value, such as 40 on the next page load,
                // shows it again and sets it to that value.
                if (newProgress == 100) {
                    bar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == bar.getVisibility()) {
                        bar.setVisibility(View.VISIBLE);
                    }
                    bar.setProgress(newProgress); // 加载进度
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // Only modes 1 and 3 get the JavaScript interface.
        if (which==1|| which==3){ //微信支付
            InterfaceWx();
        }

    }

    /**
     * 支付接口
     */
    private void InterfaceWx() {
        wxpaybyJS = new WxpaybyJS(this);
        // Registered under the name held in wxpaybyJS.TAG, which is the name page scripts use to
        // reach it.
        webView.addJavascriptInterface(wxpaybyJS, wxpaybyJS.TAG);
    }

    /**
     * 播放视频
     * @param context
     * @param url
     * @param imgurl
     */
    public void showVideo(Context context,String url,String imgurl) {// 播放视频
        // Passes the video URL and cover image under videourl and videoimg; the launch uses the
        // given context, not necessarily this activity.
        Bundle mbundle = new Bundle();
        mbundle.putString("videourl", url);
        mbundle.putString("videoimg", imgurl);
        IntentToActivity(context,VideoPlayActivity.class, mbundle);
    }

}
