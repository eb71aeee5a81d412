/*
 * A drop-down menu popup that is one third of the screen wide and lists one of two string arrays
 * from resources, chosen by a menu number: 1 picks the play items and 2 picks the convenience
 * items. The constructor sets the popup up only once, and showPopupWindow is then called each
 * time. It points the one shared adapter at the chosen array and toggles the popup open or closed
 * below the anchor view. The whichMenu field links the two parts: the row click listeners read it
 * when a click happens. In NearByActivity, every row click closes the popup.
 */
package com.dalvitec.tseven.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvitec.tseven.R;
import com.dalvitec.tseven.base.BaseActivity;
import com.dalvitec.tseven.map.NearByActivity;
import com.dalvitec.tseven.utils.ViewHolder;

/**
 * 菜单pop
 *
 */
public class MorePopWindow extends PopupWindow {
	private View contentView;
	private MenuAdapter menuAdapter;
	private ListView menuList;
	private String[] touristPlay;	//游玩
	private String[] touristConvenience;	//便民 
	private BaseActivity context;

	/**
	 * Read by the row click listeners when a click happens, so it always holds the menu passed to
	 * the latest showPopupWindow call.
	 */
	int whichMenu =1 ;// 那个菜单里的list，1：游玩，2：便民

	public MorePopWindow(BaseActivity context) {
		this.context = context;
		touristPlay = context.getResources().getStringArray(R.array.tourist_play_item);
		touristConvenience = context.getResources().getStringArray(R.array.tourist_convenience_item);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(
				R.layout.more_popup_dialog, null);
		// Display width in pixels; integer division gives the popup width, for example 1080 / 3 =
		// 360.
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		// 设置SelectPicPopupWindow的View
		this.setContentView(contentView);

		menuList = (ListView) contentView.findViewById(R.id.more_list);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(w / 3);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		//设置可点击外边
		this.setOutsideTouchable(true);
		
		this.update();
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimationPreview);

	}

	/**
	 * 显示popupWindow
	 * @parent:view标记
	 * @whichMenu 选择那个菜单，1：游玩，2：便民
	 */
	public void showPopupWindow(View parent,int whichMenu) {
		
		this.whichMenu = whichMenu;
		// 根据传过来的值 显示不同的 list
		if(whichMenu == 1){//游玩
			// One adapter is created on the first call and reused afterwards; setDatas swaps its
			// array and notifies the list.
			if(menuAdapter != null){
				menuAdapter.setDatas(touristPlay);
			}else{
			menuAdapter = new MenuAdapter(touristPlay);
			}
		}else if(whichMenu == 2){//便民
			if(menuAdapter != null){
				menuAdapter.setDatas(touristConvenience);
			}else{
			menuAdapter = new MenuAdapter(touristConvenience);
			}
		}
		
		menuList.setAdapter(menuAdapter);//刷新 数据
		
		// Calling this while the popup is shown closes it, so repeated calls toggle it. The x
		// offset is half the anchor's layout-params width, so a WRAP_CONTENT (-2) anchor gives -1.
		if (!this.isShowing()) {
			showAsDropDown(parent,
					parent.getLayoutParams().width/2, 0);
		} else {
			this.dismiss();
		}
	}

	class MenuAdapter extends BaseAdapter {
		private String[] datas;
		
		public MenuAdapter(String[] datas){
			this.datas = datas;
		}
		
		public void setDatas(String[] datas){
			this.datas = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas.length;
		}

		@Override
		public Object getItem(int i) {
			return datas[i];
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int i, View convertView, ViewGroup viewGroup) {

			// Recycled rows are reused; only a new row inflates the item layout.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.menu_list_item, null);
			}

			TextView menuDetail= (TextView) ViewHolder.get(convertView, R.id.menu_item_txt);
			menuDetail.setText(datas[i]);
			
			// The listener is set again on each bind, so the captured position i always matches
			// the row now shown.
			menuDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Outside NearByActivity a click does nothing, and the popup stays open.
					if(context instanceof NearByActivity){
						
						if(MorePopWindow.this.whichMenu == 1){// 游玩
							if(i == 0){
								MorePopWindow.super.dismiss();
								return;
							}else if(i == 1){
							}else if(i == 2){
							}else if(i == 3){
							}else if(i == 4){
							}
							
						}else if(MorePopWindow.this.whichMenu == 2){// 便民
							if(i == 0){
							}else if(i == 1){
							}else if(i == 2){
							}else if(i == 3){
							}
						}
						
						// Every click in NearByActivity reaches a dismiss, either here or through
						// the early return for the first play item.
						MorePopWindow.super.dismiss();
					}

				}
			});
			return convertView;
		}
	}
}
