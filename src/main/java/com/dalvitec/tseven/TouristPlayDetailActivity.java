/*
 * Shows one place's image, title and description, passed in as a serialized ClassifyDao, and
 * offers a button that opens RouteActivity from that place to the caller's position. The place and
 * coordinates are read from the intent extras in initBundle before any view is filled, because
 * onCreate uses classifyDao right after.
 */
package com.dalvitec.tseven;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvitec.tseven.base.BaseActivity;
import com.dalvitec.tseven.map.RouteActivity;
import com.dalvitec.tseven.model.ClassifyDao;

import me.xiaopan.sketch.Sketch;
import me.xiaopan.sketch.SketchImageView;
import me.xiaopan.sketch.display.ZoomInImageDisplayer;

public class TouristPlayDetailActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Read from the classify extra; stays null if the intent carries no extras.
     */
    private ClassifyDao classifyDao;
    private SketchImageView detailImg;
    private Button detailBtn;
    private TextView detailTxt;

    //当前经纬度
    private double locationLat;
    private double locationLng;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tourist_detail);
        initBundle();
        titleBar.setTitleTxt(classifyDao.getTitle());

        detailImg=(SketchImageView)findViewById(R.id.tourist_detail_img);
        detailTxt=(TextView)findViewById(R.id.tourist_detail_txt);
        detailBtn=(Button)findViewById(R.id.tourist_detail_btn);

        // The loading placeholder and zoom-in display are set on the view's options before the
        // image request is committed.
        detailImg.getOptions().setImageDisplayer(new ZoomInImageDisplayer()).setLoadingImage(R.drawable.ic_photo_loading);

        Sketch.with(this)
                .display(classifyDao.getImage(),detailImg)
                .commit();
        detailBtn.setOnClickListener(this);
        detailTxt.setText(classifyDao.getDescription());
    }
    private void initBundle(){
        Intent intent=getIntent();
        if(intent!=null){
            Bundle b=intent.getExtras();
            if(b!=null){
                classifyDao= (ClassifyDao) b.getSerializable("classify");
                // Bundle.getDouble yields 0.0 for a missing key, which the click check treats as
                // no location.
                locationLat=b.getDouble("locationLat");
                locationLng=b.getDouble("locationLng");
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tourist_detail_btn:
                // Both coordinates must be strictly positive: with locationLat 26.08 and
                // locationLng 0.0 the route is not opened and the location prompt is shown.
                if (classifyDao!=null && locationLat>0 && locationLng>0){
                    Bundle bundle=new Bundle();
                    // The place is the start point and the caller's position is the end.
                    bundle.putDouble("mStartLatitude",classifyDao.getLatitude());
                    bundle.putDouble("mStartlongitude",classifyDao.getLongitude());
                    bundle.putDouble("mEndLatitude",locationLat);
                    bundle.putDouble("mEndlongitude",locationLng);
                    bundle.putString("mEndPlace",classifyDao.getTitle());
                    IntentToActivity(this, RouteActivity.class,bundle);
                }else {
                    toast("请开启定位功能",Toast.LENGTH_SHORT);
                }
                break;
        }
    }
}
