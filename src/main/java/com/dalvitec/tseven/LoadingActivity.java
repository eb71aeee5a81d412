/*
 * Splash screen that opens MainTabActivity after 3 seconds unless the user taps first. It shows an
 * ad image cached in SharedPreferences by an earlier run, or the bundled start page when none is
 * cached. When the RemoteService connects it fetches the current ad and caches img and url for the
 * next launch, which also updates the link for this screen's clicks. Tapping the ad or the skip
 * button cancels the timer before navigating, so the main screen is not opened twice.
 */
package com.dalvitec.tseven;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.dalvitec.tseven.base.BaseActivity;
import com.dalvitec.tseven.service.LaggingConnectionServiceListener;
import com.dalvitec.tseven.service.RemoteService;
import com.dalvitec.tseven.utils.SharedPreferencesUtils;
import com.dalvitec.tseven.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.Timer;
import java.util.TimerTask;

import me.xiaopan.sketch.Sketch;
import me.xiaopan.sketch.SketchImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends BaseActivity implements LaggingConnectionServiceListener, View.OnClickListener {

	RemoteService myremoteService;
	SketchImageView sketchImageView;
	Button loadingJump;
	/**
	 * Link opened when the image is tapped; filled from the cache in onCreate and replaced when
	 * the ad response arrives.
	 */
	String url;
	Timer timer;

	private BaseJsonHttpResponseHandler<Gson> getAdJsonHttpResponseHandler = new BaseJsonHttpResponseHandler<Gson>() {

		@Override
		public void onSuccess(int i, Header[] headers, String s, Gson gson) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(s);
				int code = jsonObject.optInt("code");
				if (code == 200) {
					// "datas" is read as a string and parsed again; both img and url must be
					// present or nothing is cached.
					String datas = jsonObject.getString("datas");
					JSONObject json = new JSONObject(datas);
					if (json.has("img") && json.has("url")){
						String img = json.getString("img");
						// The link updates at once, so a tap may open the new link while the older
						// cached image is still shown.
						url = json.getString("url");
						SharedPreferencesUtils.setStringPreferences(LoadingActivity.this, "ad_img", img);
						SharedPreferencesUtils.setStringPreferences(LoadingActivity.this, "ad_url", url);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int i, Header[] headers, Throwable throwable, String s, Gson gson) {
		}

		@Override
		protected Gson parseResponse(String s, boolean b) throws Throwable {
			return null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "LoadingActivity", this);
		setContentView(R.layout.activity_loading);
		ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
		sketchImageView = (SketchImageView) findViewById(R.id.loading_img);
		sketchImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		sketchImageView.setOnClickListener(this);
		loadingJump = (Button) findViewById(R.id.loading_jump);
		loadingJump.setOnClickListener(this);
		String ad_img = SharedPreferencesUtils.getStringPreferences(this, "ad_img");
		String ad_url = SharedPreferencesUtils.getStringPreferences(this, "ad_url");
		if (!Utils.isStringEmpty(ad_img) && !Utils.isStringEmpty(ad_url)) {
			// 点击已缓存的广告图时打开对应的链接
			url = ad_url;
			// The skip button appears only when a cached ad is shown.
			loadingJump.setVisibility(View.VISIBLE);
			Sketch.with(this).display(ad_img, sketchImageView).commit();
		} else {
			loadingJump.setVisibility(View.GONE);
			sketchImageView.setImageResource(R.drawable.startpage);
		}
		StartTimer();
	}

	private void StartTimer() {
		// A canceled timer is set to null, so a fresh Timer is made here whenever none is held.
		if (timer == null) {
			timer = new Timer();
		}
		// Runs on the Timer's background thread after 3000 ms, launching the main screen and
		// finishing this one.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				IntentToActivity(LoadingActivity.this, MainTabActivity.class, null);
				finish();
			}
		}, 3000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Canceling drops the pending task, so it cannot launch the main screen after this
		// activity is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onServiceConnected(RemoteService mRemoteService) {
		myremoteService = mRemoteService;
		// The ad request waits for the service, since get needs myremoteService.
		getAd();
	}

	private void getAd() {
		try {
			myremoteService.get("/wap.php?s=/index/start.html", null, getAdJsonHttpResponseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.loading_img:
				// Without an ad link the start page stays until the timer opens the main screen.
				if (Utils.isStringEmpty(url)) {
					break;
				}
				// Canceled first so the timer task cannot also open the main screen.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				Bundle bundle = new Bundle();
				bundle.putString("banner_url", url);
				bundle.putInt("banner_which", 1); //广告的界面
				IntentToActivity(LoadingActivity.this, webViewAdActivity.class, bundle);
				finish();
				break;
			case R.id.loading_jump:
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				IntentToActivity(LoadingActivity.this, MainTabActivity.class, null);
				finish();
				break;
		}
	}
}
