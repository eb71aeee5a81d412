/*
 * Shows the payment success screen with the order number from the "successOrder" intent extra
 * printed under a success line; a missing extra prints as "null" through string concatenation.
 */
package com.dalvitec.tseven;

import android.os.Bundle;
import android.widget.TextView;

import com.dalvitec.tseven.base.BaseActivity;

/**
 * 支付成功，显示订单号
 */
public class PaySuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        titleBar.setTitleTxt("支付成功");
        ((TextView) findViewById(R.id.pay_success_order)).setText("支付成功\n订单号：" + getIntent().getStringExtra("successOrder"));
    }
}
