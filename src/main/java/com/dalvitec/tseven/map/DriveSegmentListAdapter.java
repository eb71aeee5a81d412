/*
 * Feeds a list of driving directions: one numbered row for each DriveStep with its action,
 * instruction and distance, and one extra closing row that names the destination. Rows use the
 * platform's single-text layout, so the recycled view is the TextView itself.
 */
package com.dalvitec.tseven.map;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.route.DriveStep;
import com.dalvitec.tseven.R;
import com.dalvitec.tseven.utils.AMapUtil;

import java.util.List;

/**
 * 驾车路线的每一步(动作、说明、距离)，最后一行是终点
 */
public class DriveSegmentListAdapter extends BaseAdapter {
    private Context mContext;
    private List<DriveStep> mSteps;
    private String mEndPlace;

    public DriveSegmentListAdapter(Context context, List<DriveStep> steps, String endPlace) {
        mContext = context;
        mSteps = steps;
        mEndPlace = endPlace;
    }

    @Override
    public int getCount() {
        // One extra row for the destination: 3 steps give 4 rows, with positions 0 to 2 for the
        // steps and 3 for the end; steps must be non-null.
        return mSteps.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns a DriveStep for step rows and the destination String for the last row, so
        // callers must check the type.
        return position < mSteps.size() ? mSteps.get(position) : mEndPlace;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
            ((TextView) convertView).setTextColor(ContextCompat.getColor(mContext, R.color.A333333));
        }
        TextView text = (TextView) convertView;
        if (position < mSteps.size()) {
            DriveStep step = mSteps.get(position);
            // Numbering starts at 1; the distance in metres is truncated to an int, so 1520.7 m
            // shows as 1.5公里.
            text.setText((position + 1) + ". " + step.getAction() + "  " + step.getInstruction() + "  "
                    + AMapUtil.getFriendlyLength((int) step.getDistance()));
        } else {
            text.setText("终点：" + mEndPlace);
        }
        return convertView;
    }
}
