/*
 * Launches WeChat app payment from prepayment values supplied by the server. A single process-wide
 * instance holds the application context. On each call, startPay creates and registers an API
 * object for the order's app id, fills a PayReq and sends it, returning whether the send was
 * accepted.
 */
package com.dalvitec.tseven.pay.wxpay;

import android.content.Context;

import com.dalvitec.tseven.pay.bean.OrderInfoEntity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信app支付
 */
public class WXPayUtil {
    private static WXPayUtil instance;
    private Context context;

    private WXPayUtil(Context context) {
        // The application context keeps the singleton from holding on to the Activity that first
        // asked for it.
        this.context = context.getApplicationContext();
    }

    public static synchronized WXPayUtil getInstance(Context context) {
        if (instance == null) {
            instance = new WXPayUtil(context);
        }
        return instance;
    }

    /**
     * 用服务端返回的预支付参数调起微信支付；微信未能调起时返回false
     */
    public boolean startPay(OrderInfoEntity order) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, order.getWx_appid());
        api.registerApp(order.getWx_appid());
        PayReq req = new PayReq();
        req.appId = order.getWx_appid();
        req.partnerId = order.getWx_partnerid();
        req.prepayId = order.getWx_prepayid();
        req.nonceStr = order.getWx_noncestr();
        req.timeStamp = order.getWx_timestamp();
        req.packageValue = order.getWx_package();
        req.sign = order.getWx_sign();
        return api.sendReq(req);
    }
}
