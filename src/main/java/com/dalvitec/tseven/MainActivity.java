/*
 * Drives the home tab: it wires the menu buttons, a picture banner and a weather panel, and tracks
 * the device position. Loading waits for onServiceConnected, which hands over the remote service
 * used by getBanner and getWeather. Each request's handler reads a JSON envelope with a "code" and
 * a "datas" field, then either fills its view or shows a retry action that sends the same request
 * again. Location starts in onResume, and each good fix replaces latlngSelf, which a later tap on
 * the video button passes to the map list.
 */
package com.dalvitec.tseven;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.model.LatLng;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.dalvitec.tseven.base.BaseActivity;
import com.dalvitec.tseven.dialog.CouponDialog;
import com.dalvitec.tseven.dialog.ShareDialog;
import com.dalvitec.tseven.map.MapListActivity;
import com.dalvitec.tseven.model.BannerDao;
import com.dalvitec.tseven.model.MainInfoDao;
import com.dalvitec.tseven.model.WeatherDao;
import com.dalvitec.tseven.service.HttpUtils;
import com.dalvitec.tseven.service.LaggingConnectionServiceListener;
import com.dalvitec.tseven.service.RemoteService;
import com.dalvitec.tseven.utils.ShareUtils;
import com.dalvitec.tseven.utils.SharedPreferencesUtils;
import com.dalvitec.tseven.utils.Utils;
import com.dalvitec.tseven.view.WeatherView;
import com.dalvitec.tseven.view.loadview.LoadViewHelper;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import me.xiaopan.sketch.SketchImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, as the AMap location listener, and as the
 * LaggingConnectionServiceListener handed to BaseActivity in onCreate.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, LaggingConnectionServiceListener ,AMapLocationListener{

    SketchImageView btnDiscount;
    TextView btnVideoPlay,btnBuyTicket,btnVrShow,btnInformation,btnRaiders;
    RemoteService myremoteService;
    BGABanner mContentBanner;
    WeatherDao weatherDao;
    List<BannerDao> bannerlist;
    List<String> mimgList;
    List<String> mtxtList;
    /**
     * Last good location fix; it stays null until onLocationChanged sees error code 0, and until
     * then the video button opens the map list without coordinates.
     */
    LatLng latlngSelf;
    CouponDialog couponDialog;
    /**
     * Both are filled from the banner response, and both must be non-empty for the discount button
     * to appear.
     */
    String coupon_url,coupon_img;
    LinearLayout mainWeatherLayout;
    WeatherView weatherView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This BaseActivity overload takes a label and this activity as the service listener, so
        // data loading starts in onServiceConnected rather than here.
        super.onCreate(savedInstanceState,"tabActivity",this);
        setContentView(R.layout.activity_main);
        // Coarse location is requested with request code 2001 only when it is not yet granted;
        // init runs either way, so the screen is built before the user answers.
        if (ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    2001);
        }
        init();
    }

    private void init(){
        btnDiscount=(SketchImageView) findViewById(R.id.main_discount);
        btnBuyTicket=(TextView) findViewById(R.id.main_buyTicket);
        btnVrShow=(TextView) findViewById(R.id.main_VrShow);
        btnVideoPlay=(TextView) findViewById(R.id.main_videoplay);
        btnInformation=(TextView) findViewById(R.id.main_information);
        btnRaiders=(TextView) findViewById(R.id.main_raiders);
        // The weather view is created in code and stretched to fill the main_weather container.
        weatherView=new WeatherView(this);
        mainWeatherLayout=(LinearLayout)findViewById(R.id.main_weather);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        mainWeatherLayout.addView(weatherView,params);
        mContentBanner = (BGABanner) findViewById(R.id.main_banner);
        // helper wraps the banner so loading, empty and retry states can be drawn over it.
        helper = new LoadViewHelper(mContentBanner);
        // setView must run after the findViewById calls above, because it sets listeners on those
        // fields.
        setView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void setView(){
        btnBuyTicket.setOnClickListener(MainActivity.this);
        btnVrShow.setOnClickListener(MainActivity.this);
        btnVideoPlay.setOnClickListener(MainActivity.this);
        btnInformation.setOnClickListener(MainActivity.this);
        btnRaiders.setOnClickListener(MainActivity.this);
        mContentBanner.setAutoPlayAble(true);
        // Each banner item is an image URL string that Glide loads centre-cropped, with animation
        // off and the default drawable shown while loading and on error.
        mContentBanner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {
                Glide.with(MainActivity.this)
                        .load(model)
                        .placeholder(R.drawable.defult)
                        .error(R.drawable.defult)
                        .centerCrop()
                        .dontAnimate()
                        .into(itemView);
            }
        });
        mContentBanner.setDelegate(new BGABanner.Delegate<ImageView, String>() {
            @Override
            public void onBannerItemClick(BGABanner banner, ImageView itemView, String model, int position) {
            }
        });
        btnDiscount.setOnClickListener(MainActivity.this);
    }

    @Override
    public void onClick(View view) {
        // The switch runs inside the callback given to animateClickView and reads the id from the
        // view passed back to it, not from the tapped view directly.
        animateClickView(view, new BaseActivity.ClickAnimation() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.main_discount:
                        // The discount button opens a share dialog built from fixed title, link,
                        // text and image values.
                        ShareUtils.ShareMode shareMode=new ShareUtils.ShareMode();
                        shareMode.setTitle("asdadasd");
                        shareMode.setTitleurl("https://www.baidu.com");
                        shareMode.setText("111111111");
                        shareMode.setImageurl("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1493980797241&di=9e98aa4ea8f028d52f9558bc5a3d55a3&imgtype=0&src=http%3A%2F%2Fimage100.360doc.com%2FDownloadImg%2F2016%2F10%2F0209%2F81377126_1.png");
                        ShareDialog shareDialog=new ShareDialog(MainActivity.this,shareMode);
                        shareDialog.show();
                        break;
                    case R.id.main_buyTicket:
                        String urlyd;
                        // A stored user_login value is added as the sign query parameter, so a
                        // value abc gives BASE_URL + "/Index/product?sign=abc"; an empty value
                        // gives the bare product URL.
                        String userLoginBuy= SharedPreferencesUtils.getStringPreferences(MainActivity.this, "user_login");
                        if(!Utils.isStringEmpty(userLoginBuy)){
                            urlyd = HttpUtils.BASE_URL + "/Index/product?sign="+userLoginBuy;
                        }else {
                            urlyd = HttpUtils.BASE_URL + "/Index/product";
                        }
                        IntentToWeb(urlyd, 1);
                        break;

                    case R.id.main_videoplay:
                        // Coordinates are passed only once a fix has arrived; otherwise the map
                        // list gets a null bundle.
                        if(latlngSelf!=null) {
                            Bundle bundle = new Bundle();
                            bundle.putDouble("lat", latlngSelf.latitude);
                            bundle.putDouble("lng", latlngSelf.longitude);
                            IntentToActivity(MainActivity.this, MapListActivity.class, bundle);
                        }else {
                            IntentToActivity(MainActivity.this, MapListActivity.class, null);
                        }
                        break;
                    case R.id.main_information:
                        String urlinformation = HttpUtils.BASE_URL + "/Media/index";
                        IntentToWeb(urlinformation,1);
                        break;
                    case R.id.main_VrShow:
                        String urlvr = "http://web.example/VrExhibition/vr?url=http://www.vryun720.com/album/1140";
                        IntentToWeb(urlvr, 1);
                        break;
                    case R.id.main_raiders:
                        IntentToActivity(MainActivity.this, TouristPlayActivity.class, null);
                        break;
                    default:
                        break;
                }
            }
        });
    }
    /**
     * Opens webViewActivity with the page in banner_url and an integer in banner_which; this
     * screen always passes 1, while the tab host passes 3 for its culture tab.
     */
    private void IntentToWeb(String url,int which){
        Bundle bundle = new Bundle();
        bundle.putString("banner_url", url);
        bundle.putInt("banner_which", which);
        IntentToActivity(this, webViewActivity.class,bundle);
    }
    @Override
    public void onServiceConnected(RemoteService mRemoteService) {
        myremoteService = mRemoteService;
        checkUpdate(this);
        helper.showLoading("数据加载中...");
        getBanner();
        weatherView.showloading();
        getWeather();
    }
    /**
     * Builds parallel image and description lists, so index i in each belongs to the same banner
     * entry and the banner shows them in list order.
     */
    private void setBannerView(List<BannerDao> mlist){
        mimgList=new ArrayList<>();
        mtxtList=new ArrayList<>();
        for (BannerDao bannerDao:mlist){
            mimgList.add(bannerDao.getBanner());
            mtxtList.add(bannerDao.getDescription());
        }
        mContentBanner.setData(mimgList,mtxtList);
    }
    /**
     * Handles /ad/selad. parseResponse returns null, so the typed response argument is always null
     * and the raw JSON string is parsed by hand below.
     */
    private BaseJsonHttpResponseHandler<Gson> getBannerJsonHttpResponseHandler = new BaseJsonHttpResponseHandler<Gson>() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Gson response) {
            try {
                // A body that is not a JSON object throws JSONException and falls through to the
                // retry view in the catch block.
                JSONObject jsonObject = new JSONObject(rawJsonResponse);
                int successCode = jsonObject.optInt("code");
                //成功
                if (successCode == 200) {
                    // The loading state is cleared as soon as the code is 200, before the payload
                    // is mapped, so a mapping failure below still leaves the overlay removed.
                    helper.restore();
                    // datas is read as a string, parsed into a generic JsonObject, then mapped
                    // onto MainInfoDao; if the mapping throws, a toast is shown and mainInfoDao
                    // stays null, so the rest is skipped.
                    String dataStr=jsonObject.optString("datas");
                    Gson gson = new Gson();
                    JsonObject datasObject = gson.fromJson(dataStr, JsonObject.class);
                    MainInfoDao mainInfoDao=null;
                    try {
                        mainInfoDao = gson.fromJson(datasObject, MainInfoDao.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        toast("数据获取有问题",Toast.LENGTH_SHORT);
                    }
                    if(mainInfoDao!=null){
                        coupon_url=mainInfoDao.getCoupon_url();
                        coupon_img=mainInfoDao.getCoupon_img();
                        // The button is shown and the coupon dialog pops up only when both coupon
                        // fields are non-empty; otherwise the button is hidden.
                        if(!Utils.isStringEmpty(coupon_url)&&!Utils.isStringEmpty(coupon_img)) {
                            btnDiscount.setVisibility(View.VISIBLE);
                            CouponDialog couponDialog=new CouponDialog(MainActivity.this,coupon_img,coupon_url);
                            couponDialog.show();
                        }else{
                            btnDiscount.setVisibility(View.GONE);
                        }
                        // A missing or empty banner list leaves the banner's current data
                        // untouched.
                        if(mainInfoDao.getBanner_list()!=null&&!mainInfoDao.getBanner_list().isEmpty()){
                            bannerlist=mainInfoDao.getBanner_list();
                            setBannerView(bannerlist);
                        }
                    }
                    //错误（400 及其他代码）
                } else {
                    // Every code other than 200 counts as an error. The message comes from
                    // datas.error and is URL-decoded as UTF-8, so "load%20failed" becomes "load
                    // failed". If datas is not an object, getJSONObject throws and the catch block
                    // runs instead.
                    String msg = jsonObject.getJSONObject("datas").optString("error");
                    try {
                        msg= URLDecoder.decode(msg,"utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The empty view is drawn only when helper.IsUse() returns true; its retry
                    // button shows loading again and repeats getBanner, which reuses this same
                    // handler.
                    if (helper.IsUse()) {
                        helper.showEmpty(msg, "重试", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                helper.showLoading("数据加载中...");
                                getBanner();
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (helper.IsUse()) {
                    helper.showEmpty("数据解析出错", "重试", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            helper.showLoading("数据加载中...");
                            getBanner();
                        }
                    });
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Gson errorResponse) {
            if (helper.IsUse()) {
                helper.showEmpty("加载失败", "重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        helper.showLoading("数据加载中...");
                        getBanner();
                    }
                });
            }
        }

        @Override
        protected Gson parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
            return null;
        }
    };
    /**
     * Handles /weather/todayweather. Unlike the banner handler, it reads datas with getString, so
     * a missing field throws JSONException, and that path goes to onFailure.
     */
    private BaseJsonHttpResponseHandler<Gson> getweatherJsonHttpResponseHandler = new BaseJsonHttpResponseHandler<Gson>() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Gson response) {
            try {
                JSONObject jsonObject = new JSONObject(rawJsonResponse);
                int successCode = jsonObject.optInt("code");
                //成功
                if (successCode == 200) {
                    String dataStr = jsonObject.getString("datas");
                    Gson gson = new Gson();
                    JsonObject datasObject = gson.fromJson(dataStr, JsonObject.class);
                    // On a mapping error the failure view is shown and the method returns, so a
                    // weatherDao kept from an earlier load is not shown again.
                    try {
                        weatherDao=gson.fromJson(datasObject, WeatherDao.class);
                    } catch (JsonSyntaxException e) {
                        weatherView.showFail(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                weatherView.showloading();
                                getWeather();
                            }
                        });
                        return;
                    }
                    if(weatherDao!=null){
                        // Status and temperature are stacked on two lines, so "Sunny" and "25"
                        // give "Sunny\n25"; tapping the result opens the weather page.
                        String tips=weatherDao.getStatus()+"\n"+weatherDao.getTemperature();
                        weatherView.showResult(tips, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String urlWeather = "http://web.example/weather";
                                IntentToWeb(urlWeather, 1);
                            }
                        });

                    }
                    //错误
                } else if (successCode == 400) {
                    String s = jsonObject.getJSONObject("datas").optString("error");
                    try {
                        s= URLDecoder.decode(s,"utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    weatherView.showFail(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            weatherView.showloading();
                            getWeather();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Parse errors reuse onFailure, so they show the same retry view as a network
                // failure.
                onFailure(statusCode, headers, e, rawJsonResponse, null);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Gson errorResponse) {
            weatherView.showFail(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    weatherView.showloading();
                    getWeather();
                }
            });
        }

        @Override
        protected Gson parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
            return null;
        }
    };
    /**
     * Any exception while sending the request, including a null myremoteService before the service
     * connects, is caught and only logged, so no retry view appears.
     */
    private void getBanner(){
        try {
            myremoteService.get("/ad/selad", null, getBannerJsonHttpResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void getWeather(){
        try {
            myremoteService.get("/weather/todayweather", null, getweatherJsonHttpResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MyApplication.getApp().exit();
            }
        };
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        };
        alert("", "确定要退出三坊七巷吗", "确定", positiveListener, "取消", negativeListener);
    }



    //声明mLocationOption对象
    public AMapLocationClientOption mLocationOption = null;
    //声明mlocationClient对象
    public AMapLocationClient mlocationClient = null;

    @Override
    protected void onDestroy() {
        if (mlocationClient != null) {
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
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startLocation();
    }
    /**
     * Builds a new client and option on each call, in high-accuracy mode with a 2000 ms interval.
     * The listener is set before startLocation, so fixes keep arriving about every two seconds
     * until the client is released.
     */
    public void startLocation() {
        //初始化定位
        mlocationClient = new AMapLocationClient(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位回调监听
        mlocationClient.setLocationListener(this);
        //设置为高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔2秒
        mLocationOption.setInterval(2000);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();
    }
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                latlngSelf=new LatLng(aMapLocation.getLatitude(),aMapLocation.getLongitude());
            }
        }
    }
}
