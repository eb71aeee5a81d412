/*
 * Lists the guide entries of one category near a given point. The intent supplies the category,
 * the coordinates and the title, and the first request waits for the remote service to connect.
 * Pull-to-refresh sends the same request again. The response handler parses the list into
 * classifyArrayList, which feeds both the adapter and item clicks. Tapping an entry opens the
 * detail screen with that entry and the query coordinates, while the title-bar button passes the
 * whole original extras bundle to the nearby map.
 */
package com.dalvitec.tseven;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.dalvitec.tseven.adapter.TouristPlayAdapter;
import com.dalvitec.tseven.base.BaseActivity;
import com.dalvitec.tseven.map.NearByActivity;
import com.dalvitec.tseven.model.ClassifyDao;
import com.dalvitec.tseven.service.LaggingConnectionServiceListener;
import com.dalvitec.tseven.service.RemoteService;
import com.dalvitec.tseven.utils.Utils;
import com.dalvitec.tseven.view.load.XListView;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游玩攻略分类列表
 */
public class TouristPlayListActivity extends BaseActivity implements LaggingConnectionServiceListener,
        XListView.IXListViewListener {
    /**
     * Null until onServiceConnected, so getClassify must not run before the service has connected.
     */
    private RemoteService myRemoteService;
    private XListView touristListView;
    private TouristPlayAdapter touristPlayAdapter;
    /**
     * Replaced wholesale by each successful response; item clicks index into it, so it must stay
     * the same list the adapter shows.
     */
    private ArrayList<ClassifyDao> classifyArrayList;
    /**
     * Category value inserted as is into the request path.
     */
    private String urlstyle;
    private double urllat, urllon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes this activity as the connection listener, so loading starts from
        // onServiceConnected and not here.
        super.onCreate(savedInstanceState, "TouristPlayListActivity", this);
        setContentView(R.layout.activity_tourist_list);
        final Bundle bundle = getIntent().getExtras();
        urlstyle = bundle.getString("urlstyle");
        // getDouble returns 0.0 when a key is absent, so missing coordinates query the point 0,0.
        urllat = bundle.getDouble("urllat");
        urllon = bundle.getDouble("urllon");
        titleBar.setTitleTxt(bundle.getString("title"));
        titleBar.setRightBtn("地图", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentToActivity(TouristPlayListActivity.this, NearByActivity.class, bundle);
            }
        });
        touristListView = (XListView) findViewById(R.id.lv_tourist_list);
        // Only pull-to-refresh is enabled; the whole list comes from one request with no paging.
        touristListView.setPullRefreshEnable(true);
        touristListView.setPullLoadEnable(false);
        touristListView.setAutoLoadEnable(false);
        touristListView.setXListViewListener(this);
        // Seeds the header's last-refresh label with the time the screen opened, in month-day
        // hour:minute form.
        touristListView.setRefreshTime(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
        touristPlayAdapter = new TouristPlayAdapter(this);
        touristListView.setAdapter(touristPlayAdapter);
        touristListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle detail = new Bundle();
                // 第0行是下拉刷新头
                detail.putSerializable("classify", classifyArrayList.get(position - 1));
                detail.putDouble("locationLat", urllat);
                detail.putDouble("locationLng", urllon);
                IntentToActivity(TouristPlayListActivity.this, TouristPlayDetailActivity.class, detail);
            }
        });
    }

    @Override
    public void onServiceConnected(RemoteService mRemoteService) {
        myRemoteService = mRemoteService;
        showProgressDialog("数据加载中...");
        getClassify();
    }

    private void getClassify() {
        // Builds a path-style URL; for example type 3 at 31.2, 121.5 becomes
        // /wap.php?s=/Coordinate/getpoint/type/3/latitude/31.2/longitude/121.5.html, with the
        // doubles written by Java's default formatting.
        myRemoteService.get("/wap.php?s=/Coordinate/getpoint/type/" + urlstyle + "/latitude/" + urllat + "/longitude/"
                + urllon + ".html", null, getClassifyJsonHttpResponseHandler);
    }

    /**
     * parseResponse below always returns null, so the typed response argument is never used and
     * onSuccess parses rawJsonResponse itself.
     */
    private BaseJsonHttpResponseHandler<Gson> getClassifyJsonHttpResponseHandler = new BaseJsonHttpResponseHandler<Gson>() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Gson response) {
            // The refresh header and the progress dialog are closed first, so they close whatever
            // the parsing below does.
            touristListView.stopRefresh();
            dismissProgressDialog();
            try {
                JSONObject jsonObject = new JSONObject(rawJsonResponse);
                int successCode = jsonObject.optInt("code");
                // The JSON code field, not the HTTP status, picks the branch: 200 carries
                // datas.list and 400 carries datas.error; other codes show nothing.
                if (successCode == 200) {
                    Gson gson = new Gson();
                    // datas is read as text and parsed again with Gson so that its list array can
                    // be mapped to ClassifyDao objects.
                    JsonObject datas = gson.fromJson(jsonObject.getString("datas"), JsonObject.class);
                    classifyArrayList = gson.fromJson(datas.getAsJsonArray("list"), new TypeToken<ArrayList<ClassifyDao>>() {
                    }.getType());
                    // After the empty-data notice the list still goes to the adapter.
                    if (Utils.isListNoData(classifyArrayList)) {
                        toast("暂无数据", Toast.LENGTH_SHORT);
                    }
                    touristPlayAdapter.setGoodsList(classifyArrayList);
                    touristPlayAdapter.notifyDataSetChanged();
                } else if (successCode == 400) {
                    String error = jsonObject.getJSONObject("datas").optString("error");
                    try {
                        // The server sends the error text URL-encoded; if decoding fails, the raw
                        // text is shown.
                        error = URLDecoder.decode(error, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    toast(error, Toast.LENGTH_SHORT);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                toast("数据获取有问题", Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Gson errorResponse) {
            // Network or HTTP failure: same cleanup as on success, then a generic load-failed
            // notice; classifyArrayList keeps its previous contents.
            touristListView.stopRefresh();
            dismissProgressDialog();
            toast("加载失败", Toast.LENGTH_SHORT);
        }

        @Override
        protected Gson parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
            return null;
        }
    };

    @Override
    public void onRefresh() {
        // Repeats the request with the same category and coordinates; both response callbacks end
        // the refresh animation.
        getClassify();
    }

    @Override
    public void onLoadMore() {
    }
}
