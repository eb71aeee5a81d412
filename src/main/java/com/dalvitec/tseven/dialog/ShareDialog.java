/*
 * A bottom-anchored dialog as wide as the screen, offering QQ, Sina Weibo, WeChat friends, WeChat
 * moments and cancel. onCreate inflates the share layout and sets it as content before init runs.
 * init needs that order, because it looks up all five rows in dialogView and registers this dialog
 * as their click listener. Each share row passes the stored shareMode to ShareUtils. Only the
 * cancel row closes the dialog; share clicks leave it open.
 */
package com.dalvitec.tseven.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.dalvitec.tseven.R;
import com.dalvitec.tseven.utils.ShareUtils;

public class ShareDialog extends Dialog implements View.OnClickListener{

	private LinearLayout share_QQ,share_weibo,share_wechat,share_wechatmoments;//分享的item按钮
	private TextView share_Cancel;//分享取消按钮
	/**
	 * Passed to every share call; it stays null when the one-argument constructor is used.
	 */
	private ShareUtils.ShareMode shareMode;
	Context context;
    private View dialogView;

	public ShareDialog(Context context) {
		super(context, R.style.shareDialogTheme);
	}

	public ShareDialog(Context context,ShareUtils.ShareMode shareMode) {
		super(context, R.style.shareDialogTheme);
		this.context = context;
		this.shareMode = shareMode;
	}

	/**
	 * Must run after onCreate has assigned dialogView, or the view lookups below have no view to
	 * search.
	 */
	void init (Context context) {
		WindowManager wm = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();

		WindowManager.LayoutParams lp = getWindow().getAttributes();

		// Full display width in pixels; the change only applies once the attributes are written
		// back with setAttributes.
		lp.width = display.getWidth(); // 设置宽度

		getWindow().setAttributes(lp);

		getWindow().setGravity(Gravity.BOTTOM);

		share_QQ = (LinearLayout) dialogView.findViewById(R.id.share_qq);
		share_weibo = (LinearLayout) dialogView.findViewById(R.id.share_sina);
		share_wechat = (LinearLayout) dialogView.findViewById(R.id.share_wechat);
		share_wechatmoments = (LinearLayout) dialogView.findViewById(R.id.share_wechatmoments);
		share_Cancel = (TextView) dialogView.findViewById(R.id.share_cancel);

		// The back key can close the dialog as well as the cancel row.
		setCancelable(true);
		setView();

	}


	void setView() {
		share_QQ.setOnClickListener(this);
		share_weibo.setOnClickListener(this);
		share_wechat.setOnClickListener(this);
		share_wechatmoments.setOnClickListener(this);
		share_Cancel.setOnClickListener(this);

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getContext();
		
		// 获取LayoutInflater对象
				dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_share,
						null);

				// 设置Dialog界面
				this.setContentView(dialogView);
		// Placed after setContentView, so that the window layout and the row lookups work on the
		// inflated view.
		init(context);

		this.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});

		setView();

	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void onClick(View view) {
		
			
			// The only views registered with this listener are the five rows, so the default
			// branch is never reached from them.
			switch (view.getId()) {
			case R.id.share_qq://分享QQ
				ShareUtils.ShareMsg(shareMode,QQ.NAME);
				break;
				case R.id.share_sina://分享sina微博
					ShareUtils.ShareMsg(shareMode,SinaWeibo.NAME);
				break;
			case R.id.share_wechat://分享微信好友
				// The WeChat calls pass null as the first argument, while QQ and Weibo pass the
				// platform name.
				ShareUtils.ShareWx(null,shareMode);
				break;
			case R.id.share_wechatmoments://分享微信朋友圈
				ShareUtils.ShareWxMoments(null,shareMode);
				break;
			case R.id.share_cancel://分享取消按钮
				dismiss();
				break;
			default:
				break;
			
		}
	}
}
