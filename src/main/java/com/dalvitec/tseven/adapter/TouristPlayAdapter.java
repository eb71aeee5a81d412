package com.dalvitec.tseven.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvitec.tseven.R;
import com.dalvitec.tseven.model.ClassifyDao;
import com.dalvitec.tseven.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import me.xiaopan.sketch.Sketch;
import me.xiaopan.sketch.SketchImageView;
import me.xiaopan.sketch.display.ZoomInImageDisplayer;

public class TouristPlayAdapter extends BaseAdapter {

    private Context mContext;
    private List<ClassifyDao> mClassifyList;

    public TouristPlayAdapter(Context mContext) {
        this.mContext = mContext;
        mClassifyList = new ArrayList<ClassifyDao>();
    }

    public final void setGoodsList(List<ClassifyDao> mClassifyList) {
        this.mClassifyList = mClassifyList;
    }

    public List<ClassifyDao>  getmClassifyList(){
        return mClassifyList;
    }

    @Override
    public int getCount() {
        return mClassifyList == null ? 0 : mClassifyList.size();
    }

    @Override
    public Object getItem(int position) {
        return mClassifyList == null ? null : mClassifyList.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position,  View convertView, ViewGroup viewGroup) {

        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_tourist, null);

        SketchImageView ImageIv = ViewHolder.get(convertView, R.id.rl_items_img);
        TextView NameIv = ViewHolder.get(convertView, R.id.rl_item_name_tv);
        TextView  ContentIv= ViewHolder.get(convertView, R.id.rl_item_content);
        TextView  disIv= ViewHolder.get(convertView, R.id.rl_item_dis_tv);

        ClassifyDao test1Dao = mClassifyList.get(position);

        if (test1Dao!= null) {
            ImageIv.getOptions().setImageDisplayer(new ZoomInImageDisplayer()).setLoadingImage(R.drawable.ic_photo_loading);
            Sketch.with(mContext).display(test1Dao.getImage(), ImageIv).commit();
            NameIv.setText(test1Dao.getTitle());
            ContentIv.setText(test1Dao.getIntro());
            disIv.setText(test1Dao.getDistance());

        }
        return convertView;
    }
}
