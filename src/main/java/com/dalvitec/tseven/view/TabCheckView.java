/*
 * A bottom tab made of a 24dp icon above a small text label, switching between a checked and an
 * unchecked look. setView stores both icon and color resource pairs and starts the tab unchecked;
 * setCheckStatus and setUnCheckStatus then swap icon and text color from those stored ids, so
 * setView must run before either.
 */
package com.dalvitec.tseven.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部标签：图标加文字，选中与未选中两种状态
 */
public class TabCheckView extends LinearLayout {
    private ImageView iconView;
    private TextView textView;
    /**
     * Resource ids kept from setView; all are 0 until it is called.
     */
    private int checkedIcon, uncheckedIcon, checkedColor, uncheckedColor;

    public TabCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        textView = new TextView(context);
        textView.setTextSize(12);
        textView.setGravity(Gravity.CENTER);
        // Converts 24dp to pixels, e.g. density 2.0 gives 48px; the cast drops any fraction.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        addView(iconView, new LayoutParams(size, size));
        addView(textView);
    }

    /**
     * 图标为drawable资源，颜色为color资源
     */
    public void setView(String text, int checkedIcon, int uncheckedIcon, int checkedColor, int uncheckedColor) {
        this.checkedIcon = checkedIcon;
        this.uncheckedIcon = uncheckedIcon;
        this.checkedColor = checkedColor;
        this.uncheckedColor = uncheckedColor;
        textView.setText(text);
        // Each setView resets the tab to unchecked, so a caller that wants it selected calls
        // setCheckStatus afterwards.
        setUnCheckStatus();
    }

    public void setCheckStatus() {
        iconView.setImageResource(checkedIcon);
        // The stored color is a resource id and is resolved again on every call.
        textView.setTextColor(ContextCompat.getColor(getContext(), checkedColor));
    }

    public void setUnCheckStatus() {
        iconView.setImageResource(uncheckedIcon);
        textView.setTextColor(ContextCompat.getColor(getContext(), uncheckedColor));
    }
}
