/*
 * Holds process-wide state: a static instance, the activities registered through addActivity, and
 * the BaseActivity marked as current. onCreate sets HttpUtils.SOURCE and BASE_URL, from which the
 * screens build request and page URLs. exit finishes each registered activity and ends the
 * process.
 */
package com.dalvitec.tseven;

import android.app.Activity;
import android.app.Application;

import cn.sharesdk.framework.ShareSDK;

import com.dalvitec.tseven.base.BaseActivity;
import com.dalvitec.tseven.service.HttpUtils;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
	protected  static MyApplication mInstance;
	private List<Activity> activities=new ArrayList<>();
	private BaseActivity NowActivity;

	public static final boolean isFormal=true;
	public static final boolean isAR=false;
	public static final boolean isOperate=false;
	public static final boolean isZGgl=false;
	public static final boolean isFanDian=false;
	public MyApplication() {
		mInstance=this;
	}
	/**
	 * Returns the instance saved by the constructor; if there is none, it builds one and calls
	 * onCreate by hand so the URLs are still set.
	 */
	public static MyApplication getApp() {
		if(mInstance==null||!(mInstance instanceof MyApplication)){
			mInstance=new MyApplication();
			mInstance.onCreate();
		}
		return mInstance;
	}
	public void setNowActivity(BaseActivity activity){
		NowActivity=activity;
	}
	public BaseActivity getNowActivity(){
		return NowActivity;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		changeUrl();
	}

	public String getCacheDirPath(){
		return getCacheDir().getAbsolutePath();
	}
	public void addActivity(Activity activity){
		activities.add(activity);
	}
	public void finishActivity(Activity activity){
		if(activity !=null){
			activities.remove(activity);
			activity.finish();
		}
	}
	/**
	 * ShareSDK is stopped first, then the list is finished, and System.exit(0) ends the process.
	 */
	public void exit() {
		ShareSDK.stopSDK();
		for (Activity activity : activities) {
            if (activity != null) {
                activity.finish();
            }
        }
        // 杀死进程
        System.exit(0);
	}

	private void changeUrl(){
		HttpUtils.SOURCE="api.example";
		HttpUtils.BASE_URL="http://"+HttpUtils.SOURCE;
	}
}
