/*
 * One row of an order display built in code: a name that fills the free width, then a label and a
 * value at the right, all three painted in one caller-chosen color.
 */
package com.dalvitec.tseven.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 订单的一行：名称、标签、数值
 */
public class OrderStatusView extends LinearLayout {
    private TextView nameTxt, labelTxt, valueTxt;

    public OrderStatusView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        nameTxt = new TextView(context);
        labelTxt = new TextView(context);
        valueTxt = new TextView(context);
        addView(nameTxt, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(labelTxt);
        addView(valueTxt);
    }

    public void setStatusViewTxt(String name, String value, String label, int colorRes) {
        // colorRes must be a color resource id; it is resolved through the view's context, so a
        // raw ARGB value would fail the lookup.
        int color = ContextCompat.getColor(getContext(), colorRes);
        nameTxt.setText(name);
        // The trailing space separates label from value, since the two text views sit directly
        // side by side.
        labelTxt.setText(label + " ");
        valueTxt.setText(value);
        nameTxt.setTextColor(color);
        labelTxt.setTextColor(color);
        valueTxt.setTextColor(color);
    }
}
