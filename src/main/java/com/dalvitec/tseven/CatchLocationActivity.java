/*
 * Lets a user take a location fix, mark it on a 2D map, choose a category in two linked spinners,
 * type a name and post the point to the server. Tapping the location button starts a client that
 * reports to onLocationChanged every 2000 ms. That callback stores the fix, zooms the camera and
 * redraws a single marker. Tapping submit turns the spinner positions into a type code and calls
 * addScenic or addPoint with the stored coordinates. Those calls use myremoteService, which is set
 * only once onServiceConnected runs, and their response handlers only change the status TextView.
 */
package com.dalvitec.tseven;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.google.gson.Gson;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvitec.tseven.base.BaseActivity;
import com.dalvitec.tseven.service.LaggingConnectionServiceListener;
import com.dalvitec.tseven.service.RemoteService;
import com.dalvitec.tseven.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CatchLocationActivity extends BaseActivity implements AMapLocationListener, View.OnClickListener,
		LaggingConnectionServiceListener {

	/**
	 * Rebuilt on each startLocation call together with the client it configures.
	 */
	public AMapLocationClientOption mLocationOption = null;
	private AMap aMap;
	private MapView mapView;
	/**
	 * Last fix with error code 0; submit reads its latitude and longitude.
	 */
	private AMapLocation myMapLocation;
	public AMapLocationClient mlocationClient = null;
	RemoteService myremoteService;
	Spinner spinner1, spinner2;
	EditText input;
	TextView show;
	Button location, submit;
	List<String> mlistBig, mlistTourist, mlistOther;
	ArrayAdapter<String> spinnerAdapter1, spinnerAdapter2;
	/**
	 * Positions last picked in spinner1 and spinner2; submit maps them to a type code and label.
	 */
	int spinner1Catch = 0, spinner2Catch = 0;

	/**
	 * Only codes 200 and 400 and failed requests change the status text; other codes leave it as
	 * it is.
	 */
	private BaseJsonHttpResponseHandler<Gson> addPointJsonHttpResponseHandler = new BaseJsonHttpResponseHandler<Gson>() {

		// parseResponse returns null, so the gson argument is always null and the raw body s is
		// parsed here instead; optInt yields 0 when "code" is absent, which leaves the text
		// unchanged.
		@Override
		public void onSuccess(int i, Header[] headers, String s, Gson gson) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(s);
				int code = jsonObject.optInt("code");
				if (code == 200) {
					show.setText("上传成功~");
				} else if (code == 400) {
					show.setText("上传失败~");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int i, Header[] headers, Throwable throwable, String s, Gson gson) {
			show.setText("上传失败~");
		}

		// Returning null skips object parsing; both callbacks work from the raw string instead.
		@Override
		protected Gson parseResponse(String s, boolean b) throws Throwable {
			return null;
		}
	};

	/**
	 * Handles addScenic responses the same way as the point handler, with a 景点 prefix on the
	 * status text.
	 */
	private BaseJsonHttpResponseHandler<Gson> addScenicJsonHttpResponseHandler = new BaseJsonHttpResponseHandler<Gson>() {

		@Override
		public void onSuccess(int i, Header[] headers, String s, Gson gson) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(s);
				int code = jsonObject.optInt("code");
				if (code == 200) {
					show.setText("景点-上传成功~");
				} else if (code == 400) {
					show.setText("景点-上传失败~");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int i, Header[] headers, Throwable throwable, String s, Gson gson) {
			show.setText("景点-上传失败~");
		}

		@Override
		protected Gson parseResponse(String s, boolean b) throws Throwable {
			return null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This activity is handed to the base class as its LaggingConnectionServiceListener;
		// myremoteService stays null until onServiceConnected is called.
		super.onCreate(savedInstanceState, "CatchLocationActivity", this);
		setContentView(R.layout.activity_catchlocation);
		mapView = (MapView) findViewById(R.id.map);
		// The MapView needs each lifecycle call forwarded; onResume, onPause, onDestroy and
		// onSaveInstanceState below do the same.
		mapView.onCreate(savedInstanceState);
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		spinner1 = (Spinner) findViewById(R.id.spinner1);
		spinner2 = (Spinner) findViewById(R.id.spinner2);
		input = (EditText) findViewById(R.id.input);
		show = (TextView) findViewById(R.id.show);
		location = (Button) findViewById(R.id.input_location);
		submit = (Button) findViewById(R.id.input_submit);
		location.setOnClickListener(this);
		submit.setOnClickListener(this);
		// The lists must be filled before the adapters that wrap them are built.
		setList();
		spinnerAdapter1 = new ArrayAdapter<>(this, R.layout.item_boundspinner, mlistBig);
		spinner1.setAdapter(spinnerAdapter1);
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				spinner1Catch = position;
				// Position 0 (景点) has no subcategory, so spinner2 keeps whatever adapter it
				// already had; 1 shows the 游玩 list and 2 the 便民 list.
				if (position != 0) {
					if (position == 1) {
						spinnerAdapter2 = new ArrayAdapter<>(CatchLocationActivity.this,
								R.layout.item_boundspinner, mlistTourist);
					} else if (position == 2) {
						spinnerAdapter2 = new ArrayAdapter<>(CatchLocationActivity.this,
								R.layout.item_boundspinner, mlistOther);
					}
					spinner2.setAdapter(spinnerAdapter2);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				spinner2Catch = position;
				// Echoes the chosen subcategory name in the status text.
				show.setText((String) parent.getSelectedItem());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public void startLocation() {
		// A new tap replaces the client started by an earlier one.
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		// Fixes are delivered to onLocationChanged on this activity, in high-accuracy mode, every
		// 2000 ms until stopped.
		mlocationClient = new AMapLocationClient(this);
		mLocationOption = new AMapLocationClientOption();
		mlocationClient.setLocationListener(this);
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationOption.setInterval(2000);
		mlocationClient.setLocationOption(mLocationOption);
		mlocationClient.startLocation();
	}

	private void setUpMap() {
		// The map's own location button is hidden, so positioning is started only by the
		// input_location button.
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.setMyLocationEnabled(true);//在地图上显示当前位置
	}

	private void setList() {
		// 一级分类
		mlistBig = new ArrayList<>();
		mlistBig.add("景点");
		mlistBig.add("游玩");
		mlistBig.add("便民");
		// 游玩分类
		mlistTourist = new ArrayList<>();
		mlistTourist.add("交通");
		mlistTourist.add("住宿");
		mlistTourist.add("购物");
		mlistTourist.add("饮食");
		mlistTourist.add("文化");
		// 便民分类
		mlistOther = new ArrayList<>();
		mlistOther.add("游客中心");
		mlistOther.add("厕所");
		mlistOther.add("休息区");
		mlistOther.add("停车场");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Stops and releases the client if a location tap ever created one.
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops updates but keeps the client, so onResume can restart it; before the first tap the
		// client is null and nothing restarts.
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		if (mlocationClient != null) {
			mlocationClient.startLocation();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 定位回调，定位成功后移动地图并标记当前位置
	 */
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (aMapLocation != null) {
			// Only error code 0 counts as success; other fixes are ignored, so the previous marker
			// and myMapLocation stay.
			if (aMapLocation.getErrorCode() == 0) {
				myMapLocation = aMapLocation;

				LatLng locationLat = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
				// Centres the camera on the fix at zoom level 20.
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(locationLat, 20));
				addMarkersToMap(locationLat);
			}
		}
	}

	private Marker marker;

	private MarkerOptions markerOption;

	private void addMarkersToMap(LatLng latlng) {
		// Clearing removes every overlay first, so the map only ever holds one marker.
		aMap.clear();
		markerOption = new MarkerOptions()
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
				.position(latlng)
				.draggable(true);
		marker = aMap.addMarker(markerOption);
		marker.showInfoWindow();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.input_location:
				startLocation();
				break;
			case R.id.input_submit:
				// Trace: spinner1Catch 1 and spinner2Catch 2 give dest "12" and destType
				// "游玩攻略：购物12"; for 景点, dest stays empty and addScenic is used, which sends no
				// type.
				String destType = "";
				String dest = "";
				if (spinner1Catch == 0) { // 景点
					destType = dest + "景点";
				} else if (spinner1Catch == 1) { // 游玩
					if (spinner2Catch == 1) {  //住宿
						dest = "11";
						destType = destType + "游玩攻略：住宿" + dest;
					} else if (spinner2Catch == 2) { //购物
						dest = "12";
						destType = destType + "游玩攻略：购物" + dest;
					} else if (spinner2Catch == 3) { //饮食
						dest = "13";
						destType = destType + "游玩攻略：饮食" + dest;
					} else if (spinner2Catch == 4) { //文化
						dest = "14";
						destType = destType + "游玩攻略：文化" + dest;
					}
				} else { // 便民
					if (spinner2Catch == 0) { //游客中心
						dest = "21";
						destType = destType + "游玩攻略：游客中心" + dest;
					} else if (spinner2Catch == 1) { //厕所
						dest = "22";
						destType = destType + "游玩攻略：厕所" + dest;
					} else if (spinner2Catch == 2) { //休息区
						dest = "23";
						destType = destType + "游玩攻略：休息区" + dest;
					} else if (spinner2Catch == 3) { //停车场
						dest = "24";
						destType = destType + "游玩攻略：停车场" + dest;
					}
				}
				// The marker only exists after a successful fix, so myMapLocation is set whenever
				// it is read below.
				if (marker != null) {
					if (Utils.isStringEmpty(input.getText().toString())) {
						show.setText("名称不能为空");
					} else {
						if (spinner1Catch == 0) {
							addScenic(input.getText().toString(), myMapLocation.getLatitude(), myMapLocation.getLongitude());
						} else {
							addPoint(dest, input.getText().toString(), myMapLocation.getLatitude(), myMapLocation.getLongitude());
						}
						// Set straight after posting; the response handler overwrites it later on
						// code 200, code 400 or failure.
						show.setText(destType + myMapLocation.getLatitude() + " 123 " + myMapLocation.getLongitude() + " 123");
					}
				} else {
					show.setText("还未定位");
				}
				break;
		}
	}

	/**
	 * Sends type code, name and coordinates as form strings; latitude + "" uses Double's string
	 * form.
	 */
	private void addPoint(String dest, String name, double latitude, double longitude) {
		try {
			RequestParams params = new RequestParams();
			params.add("type", dest);
			params.add("title", name);
			params.add("latitude", latitude + "");
			params.add("longitude", longitude + "");
			// The post is asynchronous; its outcome reaches only addPointJsonHttpResponseHandler.
			myremoteService.post("/wap.php?s=/coordinate/add.html", params, addPointJsonHttpResponseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addScenic(String name, double latitude, double longitude) {
		try {
			RequestParams params = new RequestParams();
			params.add("title", name);
			params.add("latitude", latitude + "");
			params.add("longitude", longitude + "");
			myremoteService.post("/wap.php?s=/coordinate/addScenic.html", params, addScenicJsonHttpResponseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onServiceConnected(RemoteService mRemoteService) {
		// Both upload methods dereference this field, so it must be set before submit can post.
		myremoteService = mRemoteService;
	}
}
