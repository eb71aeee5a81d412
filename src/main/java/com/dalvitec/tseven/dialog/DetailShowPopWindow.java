/*
 * Presents the same map item details in a popup window as wide as the screen and as tall as its
 * parent, shown at the bottom, with an info panel and a voice panel that streams the item's audio.
 * The two-argument constructor stores the activity and MapDao and runs init. init inflates the
 * layout, sets visibility, calls setView to fill content and wire listeners, and then configures
 * the window. onClick drives playback through startVoice, stopVoice, restartVoice and
 * destroyVoice, which share playStr and a lazily built player, and swaps the play icon to match.
 * The player reports loading through onLoad, and outStopVoice and the dismiss listener can pause
 * playback from outside.
 */
package com.dalvitec.tseven.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.model.LatLng;
import com.dalvitec.tseven.R;
import com.dalvitec.tseven.base.BaseActivity;
import com.dalvitec.tseven.map.MapBaseActivity;
import com.dalvitec.tseven.map.RouteActivity;
import com.dalvitec.tseven.model.MapDao;
import com.dalvitec.tseven.utils.Player;
import com.dalvitec.tseven.utils.Utils;
import com.dalvitec.tseven.webViewActivity;

import me.xiaopan.sketch.Sketch;
import me.xiaopan.sketch.SketchImageView;
import me.xiaopan.sketch.display.ZoomInImageDisplayer;
import me.xiaopan.sketch.process.CircleImageProcessor;

public class DetailShowPopWindow extends PopupWindow implements
        android.view.View.OnClickListener, Player.onMyPrepared {

    private View dialogView;

    private Button dialog_cancel, dialog_info, dialog_reserve;

    private Button dialog_voice;

    private SketchImageView info_img;

    private TextView info_name;

    private TextView info_desc, info_price;

    private LinearLayout infoView;

    private LinearLayout voiceView;

    private SketchImageView voice_play, voice_show, voice_btn;

    private TextView out_View;

    private ProgressBar voice_proBar;

    private TextView voice_content;

    private TextView voice_name;

    private Player player;

    private String playStr = "停止";

    private MapDao mapDao;

    private SeekBar voice_seekbar;

    /**
     * Set only by the two-argument constructor. It serves as the Sketch context and the navigator,
     * and in the route case it may be cast to MapBaseActivity.
     */
    BaseActivity context;

    /**
     * Sets no fields and does not call init, so no content view is set.
     */
    public DetailShowPopWindow(BaseActivity context) {

    }

    public DetailShowPopWindow(BaseActivity context, MapDao mapDao) {

        this.context = context;

        this.mapDao = mapDao;

        init(context);
    }

    /**
     * Applies the same visibility rules as DetailShowDialog.init: the voice button needs an audio
     * URL, the reserve button needs a store id, and the window opens on the info panel with the
     * seek bar hidden. setView runs before the window size and behaviour are set, and the width is
     * the screen width read at that moment.
     */
    void init(BaseActivity context) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        dialogView = inflater.inflate(R.layout.show_guide_dialog, null);

        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的View
        this.setContentView(dialogView);

        out_View = (TextView) dialogView.findViewById(R.id.detail_outView);

        infoView = (LinearLayout) dialogView.findViewById(R.id.detailView);

        info_img = (SketchImageView) dialogView.findViewById(R.id.detail_info_img);

        info_name = (TextView) dialogView.findViewById(R.id.detail_info_name);

        info_desc = (TextView) dialogView.findViewById(R.id.detail_info_des);

        info_price = (TextView) dialogView.findViewById(R.id.detail_info_price);

        dialog_info = (Button) dialogView.findViewById(R.id.detail_info);

        dialog_reserve = (Button) dialogView.findViewById(R.id.detail_reserve);

        dialog_cancel = (Button) dialogView.findViewById(R.id.detail_cancel);

        dialog_voice = (Button) dialogView.findViewById(R.id.detail_voice);

        voiceView = (LinearLayout) dialogView.findViewById(R.id.voiceView);

        voice_play = (SketchImageView) dialogView.findViewById(R.id.detail_voice_play);

        voice_show = (SketchImageView) dialogView.findViewById(R.id.detail_voice_show);

        voice_name = (TextView) dialogView.findViewById(R.id.detail_voice_name);

        voice_btn = (SketchImageView) dialogView.findViewById(R.id.detail_voice_cancel);

        voice_content = (TextView) dialogView.findViewById(R.id.detail_voice_content);

        voice_seekbar = (SeekBar) dialogView.findViewById(R.id.detail_voice_seekbar);

        voice_proBar = (ProgressBar) dialogView.findViewById(R.id.detail_voice_progressBar);

        if (Utils.isStringEmpty(mapDao.getVedioUrl())) {

            dialog_voice.setVisibility(View.GONE);
        } else {

            dialog_voice.setVisibility(View.VISIBLE);
        }

        if (Utils.isStringEmpty(mapDao.getStoreId())) {

            dialog_reserve.setVisibility(View.GONE);
        } else {

            dialog_reserve.setVisibility(View.VISIBLE);
        }

        voiceView.setVisibility(View.GONE);

        infoView.setVisibility(View.VISIBLE);

        voice_seekbar.setVisibility(View.GONE);

        setView();

        // 设置弹出窗体的宽
        this.setWidth(w);

        // Full parent height. Taps on detail_outView close the window while the info panel is
        // shown.
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        updateCanNotCancelPopup();
        // 可以接收手势等操作
        this.setFocusable(true);

        this.setTouchable(true);
        // 插入 相应进入 或 推出 动画
        this.setAnimationStyle(R.style.shareDialogAnimationstyle);
        // 设置popupWindwo关闭的监听
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {

                // On dismiss, the play icon is reset and audio, if any was started, is paused. Any
                // exception is printed and swallowed, so the dismissal always completes.
                try {
                    Sketch.with(context).displayFromResource(
                            R.drawable.voice_stop, voice_play).commit();
                    if (player != null) {
                        // stopVoice sets 暂停, so after reopening, a tap on play resumes the
                        // existing player rather than building a new one.
                        stopVoice();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    void setView() {

        out_View.setOnClickListener(this);

        voice_content.setText(mapDao.getContent());

        info_name.setText(mapDao.getName());

        info_desc.setText(mapDao.getContent());

        info_img.getOptions().setImageDisplayer(new ZoomInImageDisplayer())
                .setLoadingImage(R.drawable.ic_photo_loading)
                .setImageProcessor(CircleImageProcessor.getInstance());

        Sketch.with(context).display(mapDao.getIconUrl(), info_img)
                .commit();

        Sketch.with(context).displayFromResource(
                R.drawable.voice_play, voice_play).commit();

        dialog_info.setOnClickListener(this);

        dialog_reserve.setOnClickListener(this);

        dialog_cancel.setOnClickListener(this);

        dialog_voice.setOnClickListener(this);

        voice_play.setOnClickListener(this);

        voice_btn.setOnClickListener(this);

        voice_seekbar.setOnSeekBarChangeListener(new SeekBarChangeEvent());

    }

    /**
     * Installs a touch interceptor that returns false, so it consumes no events and every touch
     * goes on to normal dispatch. update() then applies the change to a window that may already be
     * showing.
     */
    private void updateCanNotCancelPopup() {
        setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        update();
    }

    /**
     * Toggles the window. A call while it is hidden shows it centred at the bottom of parent's
     * window, and a call while it is showing dismisses it.
     */
    public void showPopupWindow(View parent) {// 显示在底部
        if (!this.isShowing()) {
            this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            this.dismiss();
        }
    }

    public void dismissPopupWindow() {
        this.dismiss();
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = null;

        switch (v.getId()) {
            // Closes the window only from the info panel, so this tap does nothing while the voice
            // panel is shown.
            case R.id.detail_outView:

                if (voiceView.getVisibility() != View.VISIBLE) {

                    this.dismiss();
                }
                break;
            case R.id.detail_voice:

                voiceView.setVisibility(View.VISIBLE);

                infoView.setVisibility(View.GONE);

                voice_name.setText(mapDao.getName());

                // voice_show gets the circular icon, fetched without disk or memory cache, and
                // voice_play is reset to the play icon.
                voice_show.getOptions().setImageDisplayer(new ZoomInImageDisplayer())
                        .setLoadingImage(R.drawable.ic_photo_loading)
                        .setImageProcessor(CircleImageProcessor.getInstance());

                Sketch.with(context).displayFromResource(
                        R.drawable.voice_play, voice_play).commit();

                Sketch.with(context).display(mapDao.getIconUrl(), voice_show).disableCacheInDisk().disableCacheInMemory().commit();
                break;
            case R.id.detail_reserve:

                Bundle bundleReserve = new Bundle();

                // Passes the store id to webViewActivity under banner_url with banner_which 1.
                bundleReserve.putString("banner_url", mapDao.getStoreId());

                bundleReserve.putInt("banner_which", 1);

                context.IntentToActivity(context, webViewActivity.class, bundleReserve);
                break;
            case R.id.detail_info:

                // May read mLocMarker, so the context must also be a MapBaseActivity. The route
                // starts at the own location (kept when the sheet opened, else the marker's) and
                // ends at the item, and mEndPlace carries the item name.
                if (mapDao.getStartLat() != null || ((MapBaseActivity) context).mLocMarker != null) {

                    bundle = new Bundle();

                    LatLng start = mapDao.getStartLat() != null ? mapDao.getStartLat() : ((MapBaseActivity) context).mLocMarker.getPosition();

                    bundle.putDouble("mStartLatitude", start.latitude);

                    bundle.putDouble("mStartlongitude", start.longitude);

                    bundle.putDouble("mEndLatitude", mapDao.getEndLat().latitude);

                    bundle.putDouble("mEndlongitude", mapDao.getEndLat().longitude);

                    bundle.putString("mEndPlace", mapDao.getName());

                    context.IntentToActivity(context, RouteActivity.class, bundle);
                } else {

                    context.toast("请开启定位功能", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.detail_cancel:

                this.dismiss();
                break;
            case R.id.detail_voice_play:

                // The icon follows the state: voice_stop while audio plays and voice_play while
                // paused. For example, from 停止 a tap shows voice_stop and starts playback, the
                // next tap shows voice_play and pauses (暂停), and the one after shows voice_stop
                // and resumes (继续).
                if (playStr.equals("停止")) {

                    Sketch.with(context).displayFromResource(
                            R.drawable.voice_stop, voice_play).commit();

                    startVoice(mapDao.getVedioUrl());
                } else if (playStr.equals("播放")) {

                    Sketch.with(context).displayFromResource(
                            R.drawable.voice_play, voice_play).commit();

                    stopVoice();

                } else if (playStr.equals("暂停")) {

                    Sketch.with(context).displayFromResource(
                            R.drawable.voice_stop, voice_play).commit();

                    restartVoice();
                } else if (playStr.equals("继续")) {

                    Sketch.with(context).displayFromResource(
                            R.drawable.voice_play, voice_play).commit();

                    stopVoice();
                }
                break;
            case R.id.detail_voice_cancel:

                // Drops the player and resets playStr to 停止, so returning to the voice panel
                // starts the audio from scratch.
                destroyVoice();

                voiceView.setVisibility(View.GONE);

                infoView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    /**
     * Lets the host pause audio from outside, acting only while the voice panel is up and the
     * state is 播放 or 继续. If the progress bar is still visible, the player has not reported a
     * successful load, so the player is torn down and the bar hidden. Otherwise playback is paused
     * and can resume. In both cases the play icon is restored.
     */
    public void outStopVoice() {

        if (voiceView.getVisibility() == View.VISIBLE) {
            if (playStr.equals("播放") || playStr.equals("继续")) {

                if (voice_proBar.getVisibility() == View.VISIBLE) {

                    Sketch.with(context).displayFromResource(
                            R.drawable.voice_play, voice_play).commit();

                    destroyVoice();

                    voice_proBar.setVisibility(View.GONE);

                } else {

                    Sketch.with(context).displayFromResource(
                            R.drawable.voice_play, voice_play).commit();

                    stopVoice();
                }
            }
        }
    }

    /**
     * Works as in DetailShowDialog, except the player gets this window as its prepared listener.
     * The progress bar stays shown until onLoad(true) hides it.
     */
    private void startVoice(String url) {

        playStr = "播放";

        if (player == null) {

            player = new Player(voice_seekbar, this);
        }

        player.playUrl(url);

        voice_seekbar.setVisibility(View.VISIBLE);

        voice_proBar.setVisibility(View.VISIBLE);
    }

    private void stopVoice() {

        playStr = "暂停";

        if (player != null) {

            player.pause();
        }
    }

    private void restartVoice() {

        playStr = "继续";

        if (player != null) {

            player.play();
        }
    }

    /**
     * Does not touch voice_proBar, and outStopVoice hides it after calling this.
     */
    private void destroyVoice() {

        playStr = "停止";

        if (player != null) {

            player.stop();

            player = null;
        }

        voice_seekbar.setVisibility(View.GONE);
    }

    /**
     * Callback from Player. A failed load (false) leaves the progress bar visible, and
     * outStopVoice then treats the audio as still loading.
     */
    public void onLoad(boolean issuccess) {

        if (issuccess) {

            voice_proBar.setVisibility(View.GONE);
        }
    }

    /**
     * The seek bar is shown only while a player exists, so this listener's reads of player depend
     * on startVoice having run.
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {

            // Converts the bar position to a track position. Progress 50 of max 100 on a track of
            // 180000 gives 50 * 180000 / 100 = 90000, and multiplying first keeps precision in
            // integer math.
            this.progress = progress * player.mediaPlayer.getDuration()
                    / seekBar.getMax();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // Seeks once on release, using the last value stored by onProgressChanged.
            player.mediaPlayer.seekTo(progress);
        }
    }

}
