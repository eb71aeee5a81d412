/*
 * A centered text view showing one of three weather states; each method replaces the text and the
 * click handler together, so the click behavior matches the message on screen.
 */
package com.dalvitec.tseven.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.TextView;

import com.dalvitec.tseven.R;

/**
 * 首页天气：加载中、失败(点击重试)、结果(点击查看)
 */
public class WeatherView extends TextView {

    public WeatherView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(ContextCompat.getColor(context, R.color.A625221));
    }

    public void showloading() {
        setText("天气加载中...");
        // Clearing the listener stops clicks while a request is still pending.
        setOnClickListener(null);
    }

    public void showFail(OnClickListener retryListener) {
        setText("天气获取失败，点击重试");
        setOnClickListener(retryListener);
    }

    public void showResult(String weather, OnClickListener listener) {
        setText(weather);
        setOnClickListener(listener);
    }
}
