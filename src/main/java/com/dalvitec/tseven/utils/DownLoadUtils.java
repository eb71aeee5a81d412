/*
 * Checks a remote endpoint for a newer build of the app and, if the user agrees, downloads the APK
 * and installs it. CheckUpdateVersion posts SOURCE and the current version code.
 * checkVersionHttpResponseHandler reads the JSON reply and, on code 200, shows a confirm dialog;
 * confirming calls DownFile. The download callback keeps a progress dialog up to date, and on
 * completion it installs the file only if its signing certificates match those of the running app.
 * The appName field links these steps: the response sets it, and both the download title and the
 * completed-file lookup read it.
 */
package com.dalvitec.tseven.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fendenor.CallBack;
import com.fendenor.DownloadConfiguration;
import com.fendenor.DownloadException;
import com.fendenor.DownloadManager;
import com.fendenor.DownloadRequest;
import com.dalvitec.tseven.service.HttpUtils;
import com.dalvitec.tseven.service.RemoteService;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadUtils {
	ActivityHelper mActivityHelper;
	/**
	 * Tag the download is registered under, so the cancel listener can stop that same download.
	 */
	String downTag;
	Context context;
	RemoteService mRemoteService;
	String appName;
	public DownLoadUtils(Context context , ActivityHelper mActivityHelper,String downTag,RemoteService mRemoteService){
		this.context=context;
		this.mActivityHelper=mActivityHelper;
		this.downTag=downTag;
		this.mRemoteService=mRemoteService;
		// Sets up the download manager singleton each time an instance is built, with the
		// configuration below.
		initDownloader();
	}
	private void initDownloader(){
		DownloadConfiguration configuration = new DownloadConfiguration();
        configuration.setMaxThreadNum(10);
        configuration.setThreadNum(3);
        DownloadManager.getInstance().init(context, configuration);
	}
	private void DownFile(String name,String url,File dir){
		// The progress dialog can be cancelled, and cancelling it stops the download with the same
		// tag and shows a toast.
		mActivityHelper.showProgressDialog("下载开始", true, new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				DownloadManager.getInstance().cancel(downTag);
				mActivityHelper.toast("下载终止", Toast.LENGTH_SHORT);
			}
		});
		// The file is saved as name + ".apk" inside dir; onCompleted rebuilds this path from
		// appName and FileUtils' APK path, so both must name the same place.
		DownloadRequest request = new DownloadRequest.Builder()
        .setTitle(name+".apk")
        .setUri(url)
        .setFolder(dir).build();
		 DownloadManager.getInstance().download(request, downTag, new CallBack() {

	            @Override
	            public void onStarted() {

	            }

	            @Override
	            public void onConnecting() {
	            	mActivityHelper.setProgressDialogContent("连接中...");
	            }

	            @Override
	            public void onConnected(long total, boolean isRangeSupport) {
	            	mActivityHelper.setProgressDialogContent("准备开始下载");
	            }

	            @Override
	            public void onProgress(long finished, long total, int progress) {
	            	// The percent from the download manager is shown directly, for example
	            	// progress 45 becomes "完成45%".
	            	mActivityHelper.setProgressDialogContent("完成"+progress+"%");
	            }

	            @Override
	            public void onCompleted() {
	            	mActivityHelper.dismissProgressDialog();
					File file = new File(FileUtils.getInst().getApkPath(),appName+".apk");
	            	// If the file is missing or its signatures do not match, nothing is installed
	            	// and no message is shown.
	            	if(file.isFile() && isSignedLikeThisApp(file)){
					DownUtil.installApp(context, file);	
	            	}
	            }

	            @Override
	            public void onDownloadPaused() {

	            }

	            @Override
	            public void onDownloadCanceled() {

	            }

	            @Override
	            public void onFailed(DownloadException e) {
	            	mActivityHelper.dismissProgressDialog();
	            	mActivityHelper.toast("下载失败", Toast.LENGTH_SHORT);
	            }

	        });

	}
	/**
	 * Returns true only if the APK's set of signing certificates equals the running app's set. It
	 * returns false if the archive cannot be parsed, if either side has no signatures, or if the
	 * app's own package is not found.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo ownInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
					|| ownInfo.signatures == null || ownInfo.signatures.length == 0) {
				return false;
			}
			// Comparing as sets ignores order but still needs an exact match, so an APK with an
			// extra or missing certificate is rejected.
			return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(ownInfo.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	/**
	 * Returns the installed versionCode as decimal text, for example 12 becomes "12".
	 */
	private String getVersionCode() throws Exception {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		return ""+packInfo.versionCode;
	}
	public void CheckUpdateVersion(){
		// This dialog is dismissed by the response handler, whether the request succeeds or fails.
		mActivityHelper.showProgressDialog("版本查询中...");
		try {
			RequestParams params = new RequestParams();
			params.add("url", HttpUtils.SOURCE);
			params.add("version", getVersionCode());
			// postRaw is used, so this absolute URL is sent without a BASE_URL prefix.
			mRemoteService.postRaw("http://update.example/index.php?m=home&c=article&a=update_app", params, checkVersionHttpResponseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private BaseJsonHttpResponseHandler<Gson> checkVersionHttpResponseHandler	= new BaseJsonHttpResponseHandler<Gson>() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Gson gson) {
			mActivityHelper.dismissProgressDialog();
			try {
				// The handler works from the raw text, because parseResponse below returns null
				// and so the Gson argument is always null.
				JSONObject json = new JSONObject(rawJsonResponse);
		    	// optInt gives 0 when "code" is missing, which matches neither branch, so nothing
		    	// further happens.
		    	int code = json.optInt("code");
				if(code == 200){
					// A missing "datas", "down_url", "content" or "title" throws a JSONException,
					// which is caught below, so no dialog is shown.
					JSONObject datas = json.getJSONObject("datas");
					final String down_url = datas.getString("down_url");
					String content = datas.getString("content");
					// Stored in the field, not a local, because the positive listener and the
					// download's onCompleted read it later.
					appName=datas.getString("title");
					OnClickListener positiveListener = new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();	
							File dir = new File(FileUtils.getInst().getApkPath());
							// Creates the APK folder before the download so the file has somewhere
							// to be written.
							FileUtils.getInst().mkdir(dir);
							DownFile(appName,down_url, dir);
						}
					};
					OnClickListener negativeListener = new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
						}
					};
					// The message is empty; the version text from "content" is shown after "v" in
					// the title.
					mActivityHelper.alert("", "有新的版本\n版本号：v"+content,"确定",positiveListener,"取消",negativeListener);
				}else if(code == 400){
					json.optString("error");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
				Gson errorResponse) {
			mActivityHelper.dismissProgressDialog();
		}
		
		@Override
		protected Gson parseResponse(String rawJsonData, boolean isFailure)
				throws Throwable {
			// Returning null means no typed response object is built; the dialog is also dismissed
			// here.
			mActivityHelper.dismissProgressDialog();
			return null;
		}
	};
}
