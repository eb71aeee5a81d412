/*
 * Swaps a placeholder into the exact slot the content view occupies in its parent: a spinner with
 * a message while loading, or a message with a retry button when empty, and restore puts the
 * content view back. The helper tracks which view is currently in the slot and gives every
 * swapped-in view the content view's layout params, so the placeholder fills the same space. The
 * content view must already have a parent before any show call.
 */
package com.dalvitec.tseven.view.loadview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 在内容控件的位置显示加载中或空数据(带重试按钮)，restore 放回内容控件
 */
public class LoadViewHelper {
    private View contentView;
    /**
     * The view now in the slot; equal to contentView when nothing is replaced.
     */
    private View currentView;

    public LoadViewHelper(View contentView) {
        this.contentView = contentView;
        this.currentView = contentView;
    }

    /**
     * 是否正在用加载中或空数据代替内容
     */
    public boolean IsUse() {
        return currentView != contentView;
    }

    public void showLoading(String msg) {
        // Each call builds a new layout, so showing loading twice replaces the first placeholder
        // with a fresh one.
        LinearLayout layout = newLayout();
        layout.addView(new ProgressBar(contentView.getContext()));
        layout.addView(newText(msg));
        showLayout(layout);
    }

    public void showEmpty(String msg, String btnText, View.OnClickListener listener) {
        LinearLayout layout = newLayout();
        layout.addView(newText(msg));
        Button button = new Button(contentView.getContext());
        button.setText(btnText);
        button.setOnClickListener(listener);
        layout.addView(button);
        showLayout(layout);
    }

    public void restore() {
        showLayout(contentView);
    }

    private LinearLayout newLayout() {
        LinearLayout layout = new LinearLayout(contentView.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        return layout;
    }

    private TextView newText(String msg) {
        TextView textView = new TextView(contentView.getContext());
        textView.setText(msg);
        return textView;
    }

    private void showLayout(View view) {
        // Returning early on the same view avoids removing and re-adding it, e.g. restore while
        // the content is already showing.
        if (view == currentView) {
            return;
        }
        ViewGroup parent = (ViewGroup) currentView.getParent();
        // The current view's index, so the new view lands in the same position among its siblings.
        int index = parent.indexOfChild(currentView);
        parent.removeViewAt(index);
        // contentView's params are used even for placeholders, so they size like the content, and
        // restore reuses them for the content itself.
        parent.addView(view, index, contentView.getLayoutParams());
        currentView = view;
    }
}
