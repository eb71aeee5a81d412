/*
 * Read-only order summary that keeps its number, time and total price as strings, with per-item
 * lines in a PayOrderListDao list; nothing here parses or validates them.
 */
package com.dalvitec.tseven.model;

import java.util.List;

public class PayOrderDao {
    private String orderSn;
    private String goodsName;
    private String addTime;
    private String totalprice;
    private List<PayOrderListDao> list;

    public String getOrderSn() {
        return orderSn;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getTotalprice() {
        return totalprice;
    }

    public List<PayOrderListDao> getList() {
        return list;
    }
}
