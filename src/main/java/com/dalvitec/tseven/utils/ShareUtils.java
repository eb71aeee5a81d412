/*
 * Shares a link, title, text and image through ShareSDK, using a ShareMode bean for the data.
 * ShareMsg looks up the platform by name and attaches a listener whose callbacks are all empty, so
 * the result of the share is ignored. ShareWx, ShareWxMoments and ShareQQ each target one fixed
 * platform and pass the caller's listener through. The link goes into the title URL for ShareMsg
 * and ShareQQ, but into the plain URL for the two WeChat methods, and ShareQQ sets no share type.
 */
package com.dalvitec.tseven.utils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class ShareUtils {
	/**
	 * Plain holder for the share content; fields left unset stay null and are passed to ShareSDK
	 * as null.
	 */
	public static class ShareMode{
		String title;
		String titleurl;
		String text;
		String imageurl;
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getTitleurl() {
			return titleurl;
		}
		public void setTitleurl(String titleurl) {
			this.titleurl = titleurl;
		}
		public String getText() {
			return text;
		}
		public void setText(String text) {
			this.text = text;
		}
		public String getImageurl() {
			return imageurl;
		}
		public void setImageurl(String imageurl) {
			this.imageurl = imageurl;
		}
		
	}
	
	/**
	 * platformName must be a name ShareSDK knows, such as Wechat.NAME or QQ.NAME, because the
	 * platform is looked up by that string.
	 */
	public static void ShareMsg(ShareMode shareMode,String platformName) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(shareMode.getTitle());
		sp.setTitleUrl(shareMode.getTitleurl()); // 标题的超链接
		sp.setText(shareMode.getText());
		sp.setImageUrl(shareMode.getImageurl());
		// Webpage type, so the platform treats the share as a link card built from the title,
		// text, image and link.
		sp.setShareType(Platform.SHARE_WEBPAGE);

		Platform sharePlatform = ShareSDK.getPlatform(platformName);
		// The callbacks are empty, so the caller gets no success, error or cancel signal from this
		// method.
		sharePlatform.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				
			}
			
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
				
			}
			
			@Override
			public void onCancel(Platform platform, int action) {
			}
		});
		sharePlatform.share(sp);
	}
	
	/**
	 * Shares to a WeChat friend.
	 **/
	public static void ShareWx(PlatformActionListener listener,ShareMode shareMode) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(shareMode.getTitle());
	    sp.setText(shareMode.getText());
	    sp.setImageUrl(shareMode.getImageurl());
	    // For WeChat the link is read from the URL field, so titleurl is mapped here instead of to
	    // setTitleUrl.
	    sp.setUrl(shareMode.getTitleurl());
	    sp.setShareType(Platform.SHARE_WEBPAGE);
	    Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
	    // The listener is set before share so the caller's callbacks receive this share's result.
	    wechat.setPlatformActionListener(listener);
	    wechat.share(sp);
	}
	
	/**
	 * Shares to WeChat Moments.
	 **/
	public static void ShareWxMoments(PlatformActionListener listener,ShareMode shareMode) {
		Platform.ShareParams wechatMoments = new Platform.ShareParams();
		wechatMoments.setTitle(shareMode.getTitle());
		wechatMoments.setText(shareMode.getText());
		wechatMoments.setUrl(shareMode.getTitleurl());
		wechatMoments.setImageUrl(shareMode.getImageurl());
		wechatMoments.setShareType(Platform.SHARE_WEBPAGE);
		Platform weixin = ShareSDK.getPlatform(WechatMoments.NAME);
		weixin.setPlatformActionListener(listener);
		weixin.share(wechatMoments);
	}
	
	
	/**
	 * Shares to QQ.
	 **/
	public static void ShareQQ(PlatformActionListener listener,
			ShareMode shareMode) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(shareMode.getTitle());
		sp.setText(shareMode.getText());
		sp.setImageUrl(shareMode.getImageurl());
		// QQ takes the link from the title URL; no share type is set, so the platform's default
		// type applies.
		sp.setTitleUrl(shareMode.getTitleurl());

		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		qq.setPlatformActionListener(listener);
		qq.share(sp);
	}
}
