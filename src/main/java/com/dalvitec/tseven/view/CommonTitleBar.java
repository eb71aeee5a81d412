/*
 * Builds a horizontal title bar in code: a back button on the left, a centered title that takes
 * the remaining width, and a right button hidden until configured. The bar attaches no click
 * handling itself; callers wire the buttons and set the title afterwards through the setters.
 */
package com.dalvitec.tseven.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvitec.tseven.R;

/**
 * 标题栏：左侧返回，中间标题，右侧按钮(设置后才显示)
 */
public class CommonTitleBar extends LinearLayout {
    private Button leftBtn, rightBtn;
    private TextView titleTxt;

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Colors are resolved from resources through ContextCompat, which works across API levels.
        setBackgroundColor(ContextCompat.getColor(context, R.color.title_bg));
        leftBtn = newButton(context, "返回");
        titleTxt = new TextView(context);
        titleTxt.setGravity(Gravity.CENTER);
        titleTxt.setTextSize(18);
        titleTxt.setTextColor(ContextCompat.getColor(context, R.color.white));
        rightBtn = newButton(context, "");
        // INVISIBLE rather than GONE keeps the button's space in the row, so the title's width
        // does not change when setRightBtn later shows it.
        rightBtn.setVisibility(INVISIBLE);
        addView(leftBtn);
        // Width 0 with weight 1 lets the title take whatever width the two buttons leave.
        addView(titleTxt, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(rightBtn);
    }

    private Button newButton(Context context, String text) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(ContextCompat.getColor(context, R.color.white));
        button.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        return button;
    }

    /**
     * The back button has no listener until this is called, so by default tapping it does nothing.
     */
    public void setLeftBtnOnclickListener(View.OnClickListener listener) {
        leftBtn.setOnClickListener(listener);
    }

    /**
     * Text, listener and visibility change together; a second call replaces the earlier text and
     * listener.
     */
    public void setRightBtn(String text, View.OnClickListener listener) {
        rightBtn.setText(text);
        rightBtn.setOnClickListener(listener);
        rightBtn.setVisibility(VISIBLE);
    }

    public void setTitleTxt(String title) {
        titleTxt.setText(title);
    }
}
