/*
 * Feeds an AdapterView from a list of VoicePlayDao records using the list_item_voice layout. Each
 * row shows the record's image, scenic name, description and distance. The list starts empty and
 * setGoodsList replaces it as a whole, with no refresh triggered here, so a caller that swaps the
 * list must refresh the view itself.
 */
package com.dalvitec.tseven.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvitec.tseven.R;
import com.dalvitec.tseven.model.VoicePlayDao;
import com.dalvitec.tseven.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import me.xiaopan.sketch.Sketch;
import me.xiaopan.sketch.SketchImageView;
import me.xiaopan.sketch.display.ZoomInImageDisplayer;

/**
 * 语音条目
 *
 */
public class VoiceAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Backing list read by getCount, getItem and getView. When it is null, getCount returns 0, so
     * getView is not asked for rows.
     */
    private List<VoicePlayDao> mVoiceList;

    public VoiceAdapter(Context mContext) {
        this.mContext = mContext;
        mVoiceList = new ArrayList<VoicePlayDao>();
    }

    public final void setGoodsList(List<VoicePlayDao> mVoiceList) {
        // Stores the passed reference itself, so the adapter and the caller share one list.
        this.mVoiceList = mVoiceList;
    }

    public List<VoicePlayDao> getmVoiceList() {
        return mVoiceList;
    }

    @Override
    public int getCount() {
        return mVoiceList == null ? 0 : mVoiceList.size();
    }

    @Override
    public Object getItem(int position) {
        return mVoiceList == null ? null : mVoiceList.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        // Inflates only for a new row. A recycled convertView is rebound below, which is why every
        // view is set again on each call.
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_voice, null);

        SketchImageView imageIv = ViewHolder.get(convertView, R.id.rl_items_img);
        TextView nameTv = ViewHolder.get(convertView, R.id.rl_item_name_tv);
        TextView contentTv = ViewHolder.get(convertView, R.id.rl_item_content);
        TextView distanceTv = ViewHolder.get(convertView, R.id.rl_item_dis_tv);

        // Row position indexes the list directly. A null record leaves the recycled row's previous
        // contents in place.
        VoicePlayDao voicePlayDao = mVoiceList.get(position);

        if (voicePlayDao != null) {
            // Displayer and placeholder are set each time because the same image view may be
            // reused for a different record.
            imageIv.getOptions().setImageDisplayer(new ZoomInImageDisplayer()).setLoadingImage(R.drawable.ic_photo_loading);
            // Starts loading img_path into the view once commit() submits the request. The loaded
            // image replaces the placeholder when it arrives.
            Sketch.with(mContext).display(voicePlayDao.getImg_path(), imageIv).commit();
            nameTv.setText(voicePlayDao.getScenic_name());
            contentTv.setText(voicePlayDao.getDescription());
            distanceTv.setText(voicePlayDao.getDistance());

        }
        return convertView;
    }
}
