/*
 * Loads voice-guide spots from a remote service and shows them in a pull-to-refresh list. Tapping
 * an entry opens MapActivity with the whole list and the tapped index. The first load starts only
 * when onServiceConnected hands over the service, and each pull refresh clears the shown list and
 * requests it again. The request path includes the latitude and longitude from the Intent when
 * both are positive, and the response handler parses the raw body itself.
 */
package com.dalvitec.tseven.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.dalvitec.tseven.R;
import com.dalvitec.tseven.adapter.VoiceAdapter;
import com.dalvitec.tseven.base.BaseActivity;
import com.dalvitec.tseven.model.VoicePlayDao;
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
 * 语音导览景点列表
 */
public class MapListActivity extends BaseActivity implements LaggingConnectionServiceListener,
        XListView.IXListViewListener {
    private RemoteService myRemoteService;
    private XListView voiceListView;
    VoiceAdapter voiceAdapter;
    ArrayList<VoicePlayDao> voicePlayArrayList;
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Filled from the "lat" and "lng" extras; both stay 0.0 when absent, which selects the fixed
     * request path.
     */
    private double urllat, urllon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "MapListActivity", this);
        setContentView(R.layout.activity_tourist_list);
        initBundle();
        titleBar.setTitleTxt("语音导览");
        voiceListView = (XListView) findViewById(R.id.lv_tourist_list);
        // Pull-to-refresh is on, while load-more and auto-load are off, so the list is always
        // fetched whole.
        voiceListView.setPullRefreshEnable(true);
        voiceListView.setPullLoadEnable(false);
        voiceListView.setAutoLoadEnable(false);
        voiceListView.setXListViewListener(this);
        voiceListView.setRefreshTime(getTime());
        voiceAdapter = new VoiceAdapter(this);
        voiceListView.setAdapter(voiceAdapter);
        voiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("voice_list", voicePlayArrayList);
                // Subtracts one to turn the list position into an index into voicePlayArrayList,
                // e.g. position 1 becomes index 0.
                bundle.putInt("voice_which", position - 1);
                IntentToActivity(MapListActivity.this, MapActivity.class, bundle);
            }
        });
    }

    private void initBundle() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                urllat = bundle.getDouble("lat");
                urllon = bundle.getDouble("lng");
            }
        }
    }


    @Override
    public void onServiceConnected(RemoteService mRemoteService) {
        myRemoteService = mRemoteService;
        // The dialog is dismissed in both onSuccess and onFailure.
        showProgressDialog("数据加载中...");
        getVoicePlays();
    }

    private BaseJsonHttpResponseHandler<Gson> getVoicePlaysJsonHttpResponseHandler = new BaseJsonHttpResponseHandler<Gson>() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Gson response) {
            // The refresh indicator and dialog are cleared before parsing, so they close even if
            // parsing fails.
            voiceListView.stopRefresh();
            dismissProgressDialog();
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(rawJsonResponse);
                // The status is read from the body's "code" field, not from the HTTP status; codes
                // other than 200 and 400 change nothing.
                int successCode = jsonObject.optInt("code");
                if (successCode == 200) {
                    // "datas" holds a JSON object whose "list" array Gson maps to VoicePlayDao
                    // objects, i.e. datas → list → ArrayList<VoicePlayDao>.
                    String dataStr = jsonObject.getString("datas");
                    Gson gson = new Gson();
                    JsonObject jObject = gson.fromJson(dataStr, JsonObject.class);
                    JsonArray jsonArray = jObject.getAsJsonArray("list");
                    voicePlayArrayList = gson.fromJson(jsonArray, new TypeToken<ArrayList<VoicePlayDao>>() {
                    }.getType());
                    // The adapter is updated only for a non-empty result, so an empty list leaves
                    // the current rows unchanged.
                    if (!Utils.isListNoData(voicePlayArrayList)) {
                        voiceListView.setAdapter(voiceAdapter);
                        voiceAdapter.setGoodsList(voicePlayArrayList);
                        voiceAdapter.notifyDataSetChanged();
                    }
                } else if (successCode == 400) {
                    String error = jsonObject.getJSONObject("datas").optString("error");
                    try {
                        URLDecoder.decode(error, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON is only printed; the list keeps whatever it showed before.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Gson errorResponse) {
            voiceListView.stopRefresh();
            dismissProgressDialog();
        }

        @Override
        protected Gson parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
            // Returning null means onSuccess gets a null response object, which is why it parses
            // rawJsonResponse itself.
            return null;
        }
    };

    /**
     * 获取网络数据
     */
    public void getVoicePlays() {
        try {
            String urlVoice;
            // Both coordinates must be strictly positive, e.g. 31.2 and 121.5 give
            // "/Coordinate/voice/latitude/31.2/longitude/121.5"; zero or negative values fall back
            // to the fixed path.
            if (urllat > 0.0 && urllon > 0.0){
                urlVoice = "/Coordinate/voice/latitude/" + urllat + "/longitude/" + urllon ;
            } else {
                urlVoice = "/wap.php?s=/coordinate/voice.html";
            }
            // The results come back through getVoicePlaysJsonHttpResponseHandler. If the service
            // has not connected yet, myRemoteService is null and the exception is caught just
            // below.
            myRemoteService.get(urlVoice, null, getVoicePlaysJsonHttpResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getTime() {
        // Gives the refresh time as month-day hour:minute in the device's current time.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return (format.format(new Date()));
    }

    @Override
    public void onRefresh() {
        // The list is emptied and the adapter notified first, so old rows disappear while the new
        // request runs.
        if (voicePlayArrayList != null) {
            voicePlayArrayList.clear();
            voiceAdapter.notifyDataSetChanged();
        }
        getVoicePlays();
    }

    @Override
    public void onLoadMore() {

    }
}
