/*
 * One order line pairing a goods name with an orderNum string, read-only.
 */
package com.dalvitec.tseven.model;

public class PayOrderListDao {
    private String goodsName;
    private String orderNum;

    public String getGoodsName() {
        return goodsName;
    }

    public String getOrderNum() {
        return orderNum;
    }
}
