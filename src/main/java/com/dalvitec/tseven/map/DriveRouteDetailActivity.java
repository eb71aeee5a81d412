/*
 * Shows the detail of one driving route: it reads a path, the full route result and an end-place
 * label from the launching Intent. It then fills the header text views with the duration, distance
 * and taxi fare, and binds the path's steps to a list adapter. onCreate must call getIntentData
 * before init, because init and configureListView dereference the fields that getIntentData sets.
 */
package com.dalvitec.tseven.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.dalvitec.tseven.R;
import com.dalvitec.tseven.base.BaseActivity;
import com.dalvitec.tseven.utils.AMapUtil;

/**
 * 驾车路线详情页
 */
public class DriveRouteDetailActivity extends BaseActivity {

	private DrivePath mDrivePath;
	private DriveRouteResult mDriveRouteResult;
	private ListView mDriveSegmentList;
	private TextView mTitleDriveRoute, mDesDriveRoute;
	private DriveSegmentListAdapter mDriveSegmentListAdapter;
	private TextView mEndWalkRoute;
	private String mWalkPlace;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_detail);
		titleBar.setTitleTxt("驾车路线详情");
		titleBar.setLeftBtnOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getIntentData();
		init();
	}

	private void init() {
		mTitleDriveRoute = (TextView) findViewById(R.id.firstline);
		mDesDriveRoute = (TextView) findViewById(R.id.secondline);
		mEndWalkRoute = (TextView) findViewById(R.id.zeroLine);
		// If the "walk_end" extra is missing, mWalkPlace is null and the concatenation shows the
		// text "null" after the label.
		mEndWalkRoute.setText("终点：" + mWalkPlace);
		// Duration and distance are cast to int before formatting, so any fractional part is
		// dropped.
		String dur = AMapUtil.getFriendlyTime((int) mDrivePath.getDuration());
		String dis = AMapUtil.getFriendlyLength((int) mDrivePath.getDistance());
		mTitleDriveRoute.setText(dur + "  |  " + dis);
		// The taxi cost comes from the whole route result rather than from the chosen path, and
		// the int cast truncates it, e.g. 23.8 shows as 23.
		int taxiCost = (int) mDriveRouteResult.getTaxiCost();
		mDesDriveRoute.setText("打车约" + taxiCost + "元");
		mDesDriveRoute.setVisibility(View.VISIBLE);
		configureListView();
	}

	/**
	 * 配置ListView
	 */
	private void configureListView() {
		mDriveSegmentList = (ListView) findViewById(R.id.bus_segment_list);
		// The same end-place label is handed to the adapter along with the path's step list.
		mDriveSegmentListAdapter = new DriveSegmentListAdapter(getApplicationContext(), mDrivePath.getSteps(), mWalkPlace);
		mDriveSegmentList.setAdapter(mDriveSegmentListAdapter);
	}

	/**
	 * 获取Intent 参数
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			// These extra keys must match the ones the launching screen used; a missing key leaves
			// the field null.
			mDrivePath = intent.getParcelableExtra("drive_path");
			mDriveRouteResult = intent.getParcelableExtra("drive_result");
			mWalkPlace = intent.getStringExtra("walk_end");
		}
	}

	/**
	 * 返回
	 *
	 * @param view
	 */
	public void onBackClick(View view) {
		finish();
	}

}
