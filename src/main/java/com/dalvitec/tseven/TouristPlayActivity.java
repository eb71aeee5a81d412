/*
 * Shows a grid of nine travel-guide tiles and, once the device position is known, opens a list of
 * nearby places of the chosen kind or a route. Two coordinates are shared state: latlngSelf is
 * refreshed by the AMap location client started in onResume, and latLngCenter is filled from the
 * server's center-point request sent when the remote service connects. Every tile click first
 * requires latlngSelf. The traffic tile also requires latLngCenter and opens RouteActivity instead
 * of TouristPlayListActivity. The location client is released in onPause and rebuilt in onResume,
 * so position updates arrive only while the screen is in the foreground.
 */
package com.dalvitec.tseven;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.dalvitec.tseven.base.BaseActivity;
import com.dalvitec.tseven.map.RouteActivity;
import com.dalvitec.tseven.model.CenterDao;
import com.dalvitec.tseven.service.LaggingConnectionServiceListener;
import com.dalvitec.tseven.service.RemoteService;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游玩攻略
 */
public class TouristPlayActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, LaggingConnectionServiceListener {
    /**
     * Tile containers bound in init; each uses this activity as its click listener, and onClick
     * tells them apart by view id.
     */
    LinearLayout tourist_hotel;
    LinearLayout tourist_food;
    LinearLayout tourist_shopping;
    LinearLayout tourist_Culture;
    LinearLayout tourist_center;
    LinearLayout tourist_traffic;
    LinearLayout tourist_relex;
    LinearLayout tourist_wc;
    LinearLayout tourist_p;

    /**
     * Set from the center object of a code-200 server reply; it stays null until that request
     * succeeds, and while it is null the traffic tile only shows the location prompt.
     */
    LatLng latLngCenter;//高德类
    /**
     * Latest fix accepted by onLocationChanged; null until the first fix with error code 0, and
     * not cleared when later fixes fail.
     */
    LatLng latlngSelf;//自己

    //声明mLocationOption对象
    public AMapLocationClientOption mLocationOption = null;
    //声明AMapLocationClient类对象
    public AMapLocationClient mlocationClient = null;

    /**
     * Assigned only in onServiceConnected; getCenter calls through it, so that callback must come
     * first.
     */
    RemoteService myremoteService;//service类
    /**
     * Last CenterDao parsed from a code-200 reply.
     */
    CenterDao centerDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,"TouristPlayActivity",this);
        setContentView(R.layout.activity_touristplay);
        titleBar.setTitleTxt("游玩攻略");
        // Only asks for coarse location when it is not yet granted; setup continues straight away
        // without waiting for the user's answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 2002);
        }


        // init binds the views and then calls setView, so listeners are attached only after every
        // findViewById has run.
        init();
    }

    /**
     * ui绑定id
     */
    private void init() {

        tourist_hotel=(LinearLayout) findViewById(R.id.tourist_main_hotel);
        tourist_food=(LinearLayout) findViewById(R.id.tourist_main_food);
        tourist_shopping=(LinearLayout) findViewById(R.id.tourist_main_shopping);
        tourist_Culture=(LinearLayout) findViewById(R.id.tourist_main_Culture);
        tourist_center=(LinearLayout) findViewById(R.id.tourist_main_touristCenter);
        tourist_traffic=(LinearLayout) findViewById(R.id.tourist_main_traffic);
        tourist_relex=(LinearLayout) findViewById(R.id.tourist_main_relex);
        tourist_wc=(LinearLayout) findViewById(R.id.tourist_main_wc);
        tourist_p=(LinearLayout) findViewById(R.id.tourist_main_p);

        setView();
    }

    /**
     * 绑定点击事件
     */
    private void setView() {
        tourist_hotel.setOnClickListener(this);
        tourist_food.setOnClickListener(this);
        tourist_shopping.setOnClickListener(this);
        tourist_Culture.setOnClickListener(this);
        tourist_center.setOnClickListener(this);
        tourist_traffic.setOnClickListener(this);
        tourist_relex.setOnClickListener(this);
        tourist_wc.setOnClickListener(this);
        tourist_p.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Rejects clicks until a usable fix exists: a null position, or one whose latitude and
        // longitude are both zero or negative (such as 0,0), shows the prompt and returns. A point
        // with only one coordinate at or below zero still passes.
        if (latlngSelf == null || (latlngSelf.latitude<=0  && latlngSelf.longitude<=0)){
            toast("请开启定位功能",Toast.LENGTH_SHORT);
            return;
        }
        // One bundle per click; every list case writes the same four keys: a category code under
        // urlstyle, then urllat, urllon and title.
        Bundle bundle=new Bundle();
        switch (v.getId()){
            case R.id.tourist_main_hotel:
                bundle.putString("urlstyle","11");
                bundle.putDouble("urllat",latlngSelf.latitude);
                bundle.putDouble("urllon",latlngSelf.longitude);
                bundle.putString("title","住宿");
                IntentToActivity(this,TouristPlayListActivity.class,bundle);
                break;
            case R.id.tourist_main_food:
                bundle.putString("urlstyle","13");
                bundle.putDouble("urllat",latlngSelf.latitude);
                bundle.putDouble("urllon",latlngSelf.longitude);
                bundle.putString("title","餐饮");
                IntentToActivity(this,TouristPlayListActivity.class,bundle);
                break;
            case R.id.tourist_main_touristCenter:
                bundle.putString("urlstyle","21");
                bundle.putDouble("urllat",latlngSelf.latitude);
                bundle.putDouble("urllon",latlngSelf.longitude);
                bundle.putString("title","游客中心");
                IntentToActivity(this,TouristPlayListActivity.class,bundle);
                break;
            case R.id.tourist_main_shopping:
                bundle.putString("urlstyle","12");
                bundle.putDouble("urllat",latlngSelf.latitude);
                bundle.putDouble("urllon",latlngSelf.longitude);
                bundle.putString("title","购物");
                IntentToActivity(this,TouristPlayListActivity.class,bundle);
                break;
            case R.id.tourist_main_Culture:
                bundle.putString("urlstyle","14");
                bundle.putDouble("urllat",latlngSelf.latitude);
                bundle.putDouble("urllon",latlngSelf.longitude);
                bundle.putString("title","文化");
                IntentToActivity(this,TouristPlayListActivity.class,bundle);
                break;
            case R.id.tourist_main_traffic:
                // The traffic tile builds its own bundle in Traffic, because it also needs the
                // center point.
                Traffic();
            break;
            case  R.id.tourist_main_p:
                bundle.putString("urlstyle","24");
                bundle.putDouble("urllat",latlngSelf.latitude);
                bundle.putDouble("urllon",latlngSelf.longitude);
                bundle.putString("title","停车场");
                IntentToActivity(this,TouristPlayListActivity.class,bundle);
                break;
            case R.id.tourist_main_relex:
                bundle.putString("urlstyle","23");
                bundle.putDouble("urllat",latlngSelf.latitude);
                bundle.putDouble("urllon",latlngSelf.longitude);
                bundle.putString("title","休闲区");
                IntentToActivity(this,TouristPlayListActivity.class,bundle);
                break;
            case R.id.tourist_main_wc:
                bundle.putString("urlstyle","22");
                bundle.putDouble("urllat",latlngSelf.latitude);
                bundle.putDouble("urllon",latlngSelf.longitude);
                bundle.putString("title","公厕");
                IntentToActivity(this,TouristPlayListActivity.class,bundle);
                break;
        }
    }


    //+++++++++++++++++获取中心店接口
    private BaseJsonHttpResponseHandler<Gson> getCenterJsonHttpResponseHandler = new BaseJsonHttpResponseHandler<Gson>() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Gson response) {
            // The dialog shown in getCenter is closed before parsing, so it also closes when the
            // body turns out not to be valid JSON.
            dismissProgressDialog();
            try {
                JSONObject jsonObject = new JSONObject(rawJsonResponse);

                // optInt yields 0 when code is missing or not numeric, so such a reply matches
                // neither branch and changes nothing.
                int successCode = jsonObject.optInt("code");

                if (successCode == 200) {
                    // getString returns the datas member as text, which Gson parses again; for a
                    // body like {"code":200,"datas":{"center":{...}}} the inner center object is
                    // what gets mapped.
                    String dataStr = jsonObject.getString("datas");
                    Gson gson = new Gson();
                    JsonObject centerObject = gson.fromJson(dataStr, JsonObject.class).getAsJsonObject("center");
                    // A center object that does not fit CenterDao only shows an error toast and
                    // returns, leaving latLngCenter unchanged.
                    try {

                        centerDao=gson.fromJson(centerObject, CenterDao.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        toast("数据获取有问题",Toast.LENGTH_SHORT);
                        return;
                    }
                    // A null result leaves the previous latLngCenter in place.
                    if (centerDao!=null){
                        latLngCenter =new LatLng(centerDao.getLatitude() , centerDao.getLongitude());
                    }

                } else if (successCode == 400) {
                    // On code 400 the error text under datas is URL-decoded as UTF-8 before it is
                    // shown; if decoding throws, the undecoded text is shown instead.
                    String mess = jsonObject.getJSONObject("datas").optString("error");
                    try {
                        mess = URLDecoder.decode(mess, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    toast(mess, Toast.LENGTH_SHORT);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A failed request only closes the dialog; latLngCenter keeps its previous value, so if it
        // was never set the traffic tile keeps prompting.
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Gson errorResponse) {
            dismissProgressDialog();
        }

        @Override
        protected Gson parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
            return null;
        }
    };


    /**
     * Opens a route between the server's center point and the device position, the center under
     * the start keys and the device under the end keys. Both must be known, otherwise the same
     * location prompt is shown.
     */
    public void Traffic(){
        if (latLngCenter==null || latlngSelf==null){
            toast("请开启定位功能",Toast.LENGTH_SHORT);
            return;
        }
        Bundle bundle=new Bundle();
        bundle.putDouble("mStartLatitude",latLngCenter.latitude);
        bundle.putDouble("mStartlongitude",latLngCenter.longitude);
        bundle.putDouble("mEndLatitude",latlngSelf.latitude);
        bundle.putDouble("mEndlongitude",latlngSelf.longitude);
        bundle.putString("mEndPlace","三坊七巷");
        IntentToActivity(this, RouteActivity.class,bundle);
    }



    //+++++++++++++++++高德地图开始++++++++++++++++++

    @Override
    protected void onDestroy() {

        //销毁定位客户端，同时销毁本地定位服务。
        if (null != mlocationClient) {
            // Updates are stopped before the client is released, and the field is then nulled so
            // nothing refers to the released client.
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
        Log.d("unity","onDestroy");
        super.onDestroy();
    }



    @Override
    protected void onPause() {
        super.onPause();

        // The client is released on every pause; onResume builds a new one through startLocation,
        // so updates resume only when the screen is visible again.
        if (null != mlocationClient) {

            //销毁定位客户端，同时销毁本地定位服务。
            mlocationClient.onDestroy();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // A new client and option object are created on each resume, replacing the ones released
        // in onPause.
        startLocation();
    }

    public void startLocation() {
        //初始化定位
        mlocationClient = new AMapLocationClient(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        // Fixes are delivered to this activity's onLocationChanged.
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2 * 1000);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        // 启动定位
        mlocationClient.startLocation();
    }

    /**
     * 定位监听
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Fixes with a non-zero error code are ignored, so latlngSelf keeps the last good value.
        if (null != aMapLocation) {
            if (aMapLocation.getErrorCode() == 0) {
                latlngSelf=new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());

            }
        }
    }




    @Override
    public void onServiceConnected(RemoteService mRemoteService) {
        // Keeps the service and requests the center point at once; this callback is the only place
        // that calls getCenter.
        myremoteService = mRemoteService;
        getCenter();
    }
    /**
     * Shows a loading dialog and sends a GET to the center-point path with no parameters; the
     * reply is handled by getCenterJsonHttpResponseHandler, and an exception thrown by the call is
     * only printed.
     */
    private void getCenter(){
        try {
            showProgressDialog("数据加载中...");

            myremoteService.get("/wap.php?s=/Coordinate/index.html", null, getCenterJsonHttpResponseHandler);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
