/*
 * Feeds an AdapterView from a list of ClassifyDao records. Each row is inflated from
 * list_item_tourist, or a recycled row is reused, and its image, title, intro and distance are
 * filled from the record at that position. The list starts empty and setGoodsList replaces it as a
 * whole. Nothing here calls notifyDataSetChanged, so a caller that swaps the list must do that to
 * refresh the view.
 */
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
    /**
     * Backing list for every method below. setGoodsList can set it to null, and getCount then
     * reports 0.
     */
    private List<ClassifyDao> mClassifyList;

    public TouristPlayAdapter(Context mContext) {
        this.mContext = mContext;
        mClassifyList = new ArrayList<ClassifyDao>();
    }

    public final void setGoodsList(List<ClassifyDao> mClassifyList) {
        // Keeps the caller's list reference rather than a copy, so later edits to that list appear
        // once the view is refreshed.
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

        // Inflates only when no recycled row is offered. A reused convertView still shows its
        // earlier record, so every field below is rebound on each call.
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_tourist, null);

        SketchImageView imageIv = ViewHolder.get(convertView, R.id.rl_items_img);
        TextView nameTv = ViewHolder.get(convertView, R.id.rl_item_name_tv);
        TextView  contentTv= ViewHolder.get(convertView, R.id.rl_item_content);
        TextView  distanceTv= ViewHolder.get(convertView, R.id.rl_item_dis_tv);

        // Reads the record at the row position directly. A null entry skips all binding, so a
        // recycled row keeps the text and image it already had.
        ClassifyDao classifyDao = mClassifyList.get(position);

        if (classifyDao!= null) {
            // Options are reset on every bind so a reused row shows the loading placeholder and
            // the zoom-in display for its new image.
            imageIv.getOptions().setImageDisplayer(new ZoomInImageDisplayer()).setLoadingImage(R.drawable.ic_photo_loading);
            // Builds a Sketch request for the record's image address into this view; commit()
            // submits it, so the image arrives after getView has returned.
            Sketch.with(mContext).display(classifyDao.getImage(), imageIv).commit();
            nameTv.setText(classifyDao.getTitle());
            contentTv.setText(classifyDao.getIntro());
            distanceTv.setText(classifyDao.getDistance());

        }
        return convertView;
    }
}
