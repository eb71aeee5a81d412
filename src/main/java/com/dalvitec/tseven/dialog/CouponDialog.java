/*
 * Shows a full-width coupon pop-up with a fixed drawable sized from the screen, and opens a web
 * page when the image is tapped. onCreate inflates the layout before it calls init and setView,
 * because both read views found in dialogView. Tapping the image cancels the dialog and starts
 * webViewActivity with web_url, while tapping the close view only cancels.
 */
package com.dalvitec.tseven.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dalvitec.tseven.R;
import com.dalvitec.tseven.webViewActivity;

import me.xiaopan.sketch.SketchImageView;

public class CouponDialog extends Dialog implements View.OnClickListener {

    private View dialogView;
    Context context;
    int imgWidth, imgHeight;
    String img_url, web_url;
    SketchImageView sketch_Img, sketch_Close;

    public CouponDialog(Context context) {
        super(context, R.style.couponDialogTheme);
    }

    public CouponDialog(Context context, String img_url, String web_url) {
        super(context, R.style.couponDialogTheme);
        this.context = context;
        this.img_url = img_url;
        this.web_url = web_url;
    }

    /**
     * Sizes the window to the full screen width and derives the image size by integer division, so
     * a 1080 x 1920 screen gives an 864 x 768 image. The views must already be inflated into
     * dialogView.
     */
    void init(Context context) {
        // 得到当前屏幕的尺寸
        WindowManager wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();

        WindowManager.LayoutParams lp = getWindow().getAttributes();

        lp.width = display.getWidth(); // 设置dialog的宽度为屏幕的宽度

        getWindow().setAttributes(lp);

        imgWidth = display.getWidth() * 4 / 5;

        imgHeight = display.getHeight() * 2 / 5;

        sketch_Img = (SketchImageView) dialogView.findViewById(R.id.coupon_img);

        sketch_Close = (SketchImageView) dialogView.findViewById(R.id.coupon_close);

        setCancelable(true);

        setView();
    }

    void setView() {

        // Uses the width and height computed in init, so init must run first. The params type is
        // LinearLayout's, so it matches a LinearLayout parent.
        sketch_Img.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgHeight));

        sketch_Img.setImageResource(R.drawable.coupon_img);

        sketch_Img.setOnClickListener(this);

        sketch_Close.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getContext();

        dialogView = LayoutInflater.from(context).inflate(
                R.layout.dialog_coupon, null);

        setContentView(dialogView);

        init(context);

        getWindow().setGravity(Gravity.CENTER);

        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        setView();
    }

    public void show() {

        super.show();
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = null;

        switch (v.getId()) {

            case R.id.coupon_img:

                // The dialog is cancelled before the activity starts. The web page receives the
                // URL under banner_url, and that value is null when the one-argument constructor
                // was used.
                cancel();

                bundle = new Bundle();

                bundle.putString("banner_url", web_url);

                bundle.putInt("banner_which", 1);

                Intent intent = new Intent();

                intent.setClass(getContext(), webViewActivity.class);

                if (bundle != null) {

                    intent.putExtras(bundle);
                }

                getContext().startActivity(intent);

                break;
            case R.id.coupon_close:

                cancel();

                break;
            default:
                break;
        }

    }
}
