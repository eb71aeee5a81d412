/*
 * A bridge object exposed to pages in a WebView, giving the page JavaScript access to app actions.
 * These are the app version, closing the page, saving or clearing the stored login, exiting the
 * app, video playback, phone dialing and WeChat app payment. Each exposed method first checks
 * fromOwnSite and returns without acting unless pageUrl's host is one of two allowed values.
 * Payment takes several steps. paybywx calls getWeiXinOrder, which stores the order values in
 * preferences, shows a progress dialog and posts the order number. The response handler then
 * parses the raw JSON and either starts WXPayUtil with the returned fields or shows the server's
 * error. The host activity and pageUrl are the shared state.
 */
package com.dalvitec.tseven.jsadapter;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvitec.tseven.MyApplication;
import com.dalvitec.tseven.base.BaseActivity;
import com.dalvitec.tseven.pay.bean.OrderInfoEntity;
import com.dalvitec.tseven.pay.wxpay.WXPayUtil;
import com.dalvitec.tseven.service.HttpUtils;
import com.dalvitec.tseven.utils.SharedPreferencesUtils;
import com.dalvitec.tseven.utils.Utils;
import com.dalvitec.tseven.webViewActivity;
import com.dalvitec.tseven.webViewCenterActivity;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信app支付js接口
 */
public class WxpaybyJS {

    public String TAG = "wxpay";
    /**
     * The activity hosting the WebView; it serves for dialogs, preferences, network requests and
     * finishing the page.
     */
    private BaseActivity baseActivity;

    private static Object lock = new Object();
    /** The page now shown, set as each page starts; calls from pages of other sites are refused. */
    public volatile String pageUrl;

    public WxpaybyJS(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    /**
     * parseResponse returns null, so the Gson argument is always null and onSuccess reads
     * rawJsonResponse itself.
     */
    private BaseJsonHttpResponseHandler<Gson> getWXJsonHttpResponseHandler = new BaseJsonHttpResponseHandler<Gson>() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Gson response) {
            // This closes the progress dialog opened in getWeiXinOrder; onFailure closes it too.
            baseActivity.dismissProgressDialog();
            try {
                JSONObject jsonObject = new JSONObject(rawJsonResponse);
                int successCode = jsonObject.optInt("code");
                // If "datas" is missing or is not an object, this throws before the code is
                // checked, and the user sees the generic toast. Codes other than 200 and 400
                // produce no message.
                JSONObject dataObject = jsonObject.getJSONObject("datas");
                if (successCode == 200) {
                    String appid = dataObject.optString("appid");// appid
                    String wx_partnerid = dataObject.optString("partnerid");// 商户号
                    String wx_noncestr = dataObject.optString("noncestr");// 随机字符串
                    String wx_prepayid = dataObject.optString("prepayid");// 预支付ID
                    String sign = dataObject.optString("sign");// 签名
                    String timeStamp = dataObject.optString("timestamp");//时间戳
                    OrderInfoEntity wxorderInfo = new OrderInfoEntity();
                    wxorderInfo.setWx_appid(appid);
                    wxorderInfo.setWx_partnerid(wx_partnerid);
                    wxorderInfo.setWx_noncestr(wx_noncestr);
                    wxorderInfo.setWx_prepayid(wx_prepayid);
                    wxorderInfo.setWx_timestamp(timeStamp);
                    // The package value is fixed; all the other payment fields are copied from the
                    // server response.
                    wxorderInfo.setWx_package("Sign=WXPay");
                    wxorderInfo.setWx_sign(sign);
                    doWxPay(wxorderInfo);
                } else if (successCode == 400) {
                    String msg = dataObject.optString("error");
                    try {
                        // The error text arrives URL-encoded; if decoding fails, the raw text is
                        // shown.
                        msg = URLDecoder.decode(msg, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    baseActivity.toast(msg, Toast.LENGTH_SHORT);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                baseActivity.toast("数据获取有问题", Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              Throwable throwable, String rawJsonData, Gson errorResponse) {
            // A failed request only closes the progress dialog; the user gets no message.
            baseActivity.dismissProgressDialog();
        }

        @Override
        protected Gson parseResponse(String rawJsonData, boolean isFailure)
                throws Throwable {
            return null;
        }
    };

    private boolean fromOwnSite() {
        // With pageUrl unset, host is null, and equals returns false for null, so every bridge
        // call is refused until a page URL is recorded.
        String host = pageUrl == null ? null : Uri.parse(pageUrl).getHost();
        return HttpUtils.SOURCE.equals(host) || "web.example".equals(host);
    }

    private void doWxPay(OrderInfoEntity wxorderInfo) {
        WXPayUtil.getInstance(baseActivity).startPay(wxorderInfo);
    }

    //获取版本号
    @JavascriptInterface
    public void showversion() {
        if (!fromOwnSite()) return;
        // The version is read on the bridge thread; only the WebView call is posted to the UI
        // thread.
        final int version = Utils.getVersion(baseActivity);
        // Bridge calls arrive on the page's thread; the WebView is touched on the UI thread only.
        baseActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The page's getversion function receives the version as a quoted string; hosts of
                // other activity types get no callback.
                if (baseActivity instanceof webViewActivity) {
                    ((webViewActivity) baseActivity).webView.loadUrl("javascript:getversion('" + version + "')");
                } else if (baseActivity instanceof webViewCenterActivity) {
                    ((webViewCenterActivity) baseActivity).webView.loadUrl("javascript:getversion('" + version + "')");
                }
            }
        });
    }

    //关闭当前页面
    @JavascriptInterface
    public void back() {
        if (!fromOwnSite()) return;
        // In any host other than webViewActivity this call does nothing.
        if (baseActivity instanceof webViewActivity) {
            baseActivity.finish();
        }
    }

    //保存用户登录信息
    @JavascriptInterface
    public void save(final String userlogin) {
        if (!fromOwnSite()) return;
        // Input that Utils.isStringEmpty rejects leaves the stored login unchanged; only clear
        // overwrites it, with an empty string.
        if (!Utils.isStringEmpty(userlogin)) {
            SharedPreferencesUtils.setStringPreferences(baseActivity, "user_login", userlogin);
        }
    }

    //清除用户登录信息
    @JavascriptInterface
    public void clear() {
        if (!fromOwnSite()) return;
        SharedPreferencesUtils.setStringPreferences(baseActivity, "user_login", "");
    }

    //调用微信app支付
    @JavascriptInterface
    public void paybywx(String goodsId, String payStyle) {
        if (!fromOwnSite()) return;
        getWeiXinOrder(goodsId, payStyle);
    }

    //关闭app
    @JavascriptInterface
    public void exit() {
        if (!fromOwnSite()) return;
        OnClickListener positiveListenerExit = new OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                MyApplication.getApp().exit();
            }
        };

        // Empty title; the negative button has no listener of its own.
        baseActivity.alert("", "确定要退出app吗?", "确定", positiveListenerExit, "取消", null);
    }

    //打开视频播放
    @JavascriptInterface
    public void showVideo(String url, String imgUrl) {
        if (!fromOwnSite()) return;
        // Only webViewActivity can play video; other hosts ignore the call.
        if (baseActivity instanceof webViewActivity) {
            ((webViewActivity) baseActivity).showVideo(baseActivity, url, imgUrl);
        }
    }

    private void getWeiXinOrder(String goodsId, String payStyle) {
        // Both values stay in preferences after this call returns, but only the order number is
        // sent in the request below.
        SharedPreferencesUtils.setStringPreferences(baseActivity, "order_sn", goodsId);
        SharedPreferencesUtils.setStringPreferences(baseActivity, "order_style", payStyle);
        baseActivity.showProgressDialog("数据加载中，请稍后...");
        try {
            RequestParams params = new RequestParams();
            params.add("order_sn", goodsId);
            // The response is handled asynchronously by getWXJsonHttpResponseHandler, which closes
            // the progress dialog shown above.
            baseActivity.mRemoteService.post("/api/wxpay_app", params,
                    getWXJsonHttpResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //确认后打开拨号界面
    @JavascriptInterface
    public void callPhone(String phone) {
        if (!fromOwnSite()) return;
        OnClickListener positiveListener = new OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {

                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
                // The activity is started with a new-task flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                baseActivity.startActivity(intent);
            }
        };
        OnClickListener negativeListener = new OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        };
        // The dialer only opens after the user confirms this prompt, which shows the number to be
        // called.
        baseActivity.alert("", "确定要拨打" + phone, "确定",
                positiveListener, "取消", negativeListener);
    }


}
