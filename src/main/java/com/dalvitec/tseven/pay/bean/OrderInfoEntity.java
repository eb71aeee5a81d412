/*
 * Carries the seven prepayment values that WXPayUtil copies one-to-one into a WeChat PayReq: app
 * id, partner id, nonce, prepay id, timestamp, package and signature. All of them are strings, the
 * timestamp included, and none is checked here.
 */
package com.dalvitec.tseven.pay.bean;

/**
 * 微信支付的预支付参数
 */
public class OrderInfoEntity {
    /**
     * Also used in startPay to create and register the WeChat API object.
     */
    private String wx_appid;
    private String wx_partnerid;
    private String wx_noncestr;
    private String wx_prepayid;
    /**
     * Kept as a string because PayReq.timeStamp is a String field, so no conversion happens.
     */
    private String wx_timestamp;
    private String wx_package;
    private String wx_sign;

    public String getWx_appid() {
        return wx_appid;
    }

    public void setWx_appid(String wx_appid) {
        this.wx_appid = wx_appid;
    }

    public String getWx_partnerid() {
        return wx_partnerid;
    }

    public void setWx_partnerid(String wx_partnerid) {
        this.wx_partnerid = wx_partnerid;
    }

    public String getWx_noncestr() {
        return wx_noncestr;
    }

    public void setWx_noncestr(String wx_noncestr) {
        this.wx_noncestr = wx_noncestr;
    }

    public String getWx_prepayid() {
        return wx_prepayid;
    }

    public void setWx_prepayid(String wx_prepayid) {
        this.wx_prepayid = wx_prepayid;
    }

    public String getWx_timestamp() {
        return wx_timestamp;
    }

    public void setWx_timestamp(String wx_timestamp) {
        this.wx_timestamp = wx_timestamp;
    }

    public String getWx_package() {
        return wx_package;
    }

    public void setWx_package(String wx_package) {
        this.wx_package = wx_package;
    }

    public String getWx_sign() {
        return wx_sign;
    }

    public void setWx_sign(String wx_sign) {
        this.wx_sign = wx_sign;
    }
}
