/*
 * Shows a bottom-anchored, full-width dialog with details of one map item from a MapDao, and
 * switches between an info panel and a voice panel that streams the item's audio. onCreate
 * inflates the layout, init then finds the views and sets which parts are visible, and setView
 * fills in text and images and wires the listeners. onClick handles every button, and the voice
 * buttons drive a Player through startVoice, stopVoice, restartVoice and destroyVoice, which share
 * playStr and a lazily created player. Only the two-argument constructor sets mapDao and context,
 * and init and onClick both read them.
 */
package com.dalvitec.tseven.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvitec.tseven.R;
import com.dalvitec.tseven.base.BaseActivity;
import com.dalvitec.tseven.map.RouteActivity;
import com.dalvitec.tseven.model.MapDao;
import com.dalvitec.tseven.utils.Player;
import com.dalvitec.tseven.utils.Utils;
import com.dalvitec.tseven.webViewActivity;

import me.xiaopan.sketch.Sketch;
import me.xiaopan.sketch.SketchImageView;
import me.xiaopan.sketch.display.ZoomInImageDisplayer;
import me.xiaopan.sketch.process.CircleImageProcessor;

public class DetailShowDialog extends Dialog implements
        android.view.View.OnClickListener {

    private View dialogView;

    private Button dialog_cancel, dialog_info, dialog_reserve;

    private Button dialog_voice;

    private SketchImageView info_img;

    private TextView info_name;

    private TextView info_desc, info_price;

    private LinearLayout infoView;

    private LinearLayout voiceView;

    private SketchImageView voice_play;

    private SketchImageView voice_btn;

    private TextView voice_content;

    private TextView voice_name;

    private Player player;

    /**
     * Playback state label. It starts as 停止, so the first tap on the play view creates and starts
     * the player.
     */
    private String playStr = "停止";

    private MapDao mapDao;

    private SeekBar voice_seekbar;

    /**
     * Set only by the two-argument constructor. onClick casts it to BaseActivity for navigation
     * and toasts, while the view setup uses getContext().
     */
    Context context;

    public DetailShowDialog(Context context) {

        super(context, R.style.shareDialogTheme);
    }

    public DetailShowDialog(Context context, MapDao mapDao) {

        super(context, R.style.shareDialogTheme);

        this.context = context;

        this.mapDao = mapDao;
    }

    /**
     * Reads mapDao, so the dialog must come from the two-argument constructor. The voice button
     * shows only when the item has an audio URL and the reserve button only when it has a store
     * id, and the dialog opens on the info panel with the seek bar hidden. setCancelable(false)
     * stops the back key and outside touches from cancelling it, leaving the cancel button's
     * dismiss call.
     */
    void init(Context context) {
        // 得到当前屏幕的尺寸
        WindowManager wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();

        // 设置dialog在屏幕底部
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        lp.width = display.getWidth(); // 设置dialog的宽度为屏幕的宽度

        getWindow().setAttributes(lp);

        getWindow().setGravity(Gravity.BOTTOM);

        infoView = (LinearLayout) dialogView.findViewById(R.id.detailView);

        info_img = (SketchImageView) dialogView
                .findViewById(R.id.detail_info_img);

        info_name = (TextView) dialogView.findViewById(R.id.detail_info_name);

        info_desc = (TextView) dialogView.findViewById(R.id.detail_info_des);

        info_price = (TextView) dialogView.findViewById(R.id.detail_info_price);

        dialog_info = (Button) dialogView.findViewById(R.id.detail_info);

        dialog_reserve = (Button) dialogView.findViewById(R.id.detail_reserve);

        dialog_cancel = (Button) dialogView.findViewById(R.id.detail_cancel);

        dialog_voice = (Button) dialogView.findViewById(R.id.detail_voice);

        voiceView = (LinearLayout) dialogView.findViewById(R.id.voiceView);

        voice_play = (SketchImageView) dialogView
                .findViewById(R.id.detail_voice_play);

        voice_name = (TextView) dialogView.findViewById(R.id.detail_voice_name);

        voice_btn = (SketchImageView) dialogView
                .findViewById(R.id.detail_voice_cancel);

        voice_content = (TextView) dialogView
                .findViewById(R.id.detail_voice_content);

        voice_seekbar = (SeekBar) dialogView
                .findViewById(R.id.detail_voice_seekbar);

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

        setCancelable(false);

        setView();
    }

    void setView() {

        voice_content.setText(mapDao.getContent());

        info_name.setText(mapDao.getName());

        info_desc.setText(mapDao.getContent());

        // The info image uses a zoom-in displayer and shows a loading placeholder while the icon
        // URL is fetched.
        info_img.getOptions().setImageDisplayer(new ZoomInImageDisplayer())
                .setLoadingImage(R.drawable.ic_photo_loading);

        Sketch.with(getContext()).display(mapDao.getIconUrl(), info_img)
                .commit();

        dialog_info.setOnClickListener(this);

        dialog_reserve.setOnClickListener(this);

        dialog_cancel.setOnClickListener(this);

        dialog_voice.setOnClickListener(this);

        voice_play.setOnClickListener(this);

        voice_btn.setOnClickListener(this);

        // Attaches a new listener object on each setView call. The listener reads the player
        // field, which stays null until startVoice runs.
        voice_seekbar.setOnSeekBarChangeListener(new SeekBarChangeEvent());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getContext();

        dialogView = LayoutInflater.from(context).inflate(
                R.layout.show_guide_dialog, null);

        setContentView(dialogView);

        init(context);

        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        setView();
    }

    public void show() {

        super.show();
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = null;

        switch (v.getId()) {

            case R.id.detail_voice:

                // Switches to the voice panel and loads the icon into voice_play as a circle. Disk
                // and memory caches are skipped, so the icon is fetched again on every switch.
                voiceView.setVisibility(View.VISIBLE);

                infoView.setVisibility(View.GONE);

                voice_name.setText(mapDao.getName());

                voice_play.getOptions().setImageDisplayer(new ZoomInImageDisplayer())
                        .setLoadingImage(R.drawable.ic_photo_loading)
                        .setImageProcessor(CircleImageProcessor.getInstance());

                Sketch.with(context).display(mapDao.getIconUrl(), voice_play).disableCacheInDisk().disableCacheInMemory().commit();
                break;
            case R.id.detail_reserve:

                // Passes the store id to webViewActivity under banner_url with banner_which 1, the
                // same keys CouponDialog uses. The cast requires context to be a BaseActivity.
                Bundle bundleReserve = new Bundle();

                bundleReserve.putString("banner_url", mapDao.getStoreId());

                bundleReserve.putInt("banner_which", 1);

                ((BaseActivity) context).IntentToActivity(context, webViewActivity.class, bundleReserve);
                break;
            case R.id.detail_info:

                // A route needs a known start position. Without one, a toast asks the user to
                // enable location. The four coordinates go to RouteActivity as separate doubles.
                if (mapDao.getStartLat() != null) {

                    bundle = new Bundle();

                    bundle.putDouble("mStartLatitude", mapDao.getStartLat().latitude);

                    bundle.putDouble("mStartlongitude", mapDao.getStartLat().longitude);

                    bundle.putDouble("mEndLatitude", mapDao.getEndLat().latitude);

                    bundle.putDouble("mEndlongitude", mapDao.getEndLat().longitude);

                    ((BaseActivity) context).IntentToActivity(context, RouteActivity.class, bundle);
                } else {

                    ((BaseActivity) context).toast("请开启定位功能", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.detail_cancel:

                dismiss();
                break;
            case R.id.detail_voice_play:

                // playStr drives a cycle: 停止 -> 播放 (start) -> 暂停 (pause) -> 继续 (resume) -> 暂停 ...
                // In the 播放 and 继续 states audio is playing; in 停止 and 暂停 it is not. Only
                // destroyVoice returns to 停止.
                if (playStr.equals("停止")) {

                    startVoice(mapDao.getVedioUrl());

                } else if (playStr.equals("播放")) {

                    stopVoice();

                } else if (playStr.equals("暂停")) {

                    restartVoice();
                } else if (playStr.equals("继续")) {

                    stopVoice();
                }
                break;
            case R.id.detail_voice_cancel:

                destroyVoice();

                voiceView.setVisibility(View.GONE);

                infoView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    /**
     * Sets the state to 播放 before playing. The player is built once and reused until destroyVoice
     * clears it, and it gets the seek bar to drive and no prepared listener.
     */
    private void startVoice(String url) {

        playStr = "播放";

        if (player == null) {

            player = new Player(voice_seekbar, null);
        }

        player.playUrl(url);

        voice_seekbar.setVisibility(View.VISIBLE);
    }

    /**
     * Used to pause from both 播放 and 继续. With no player, only the label changes.
     */
    private void stopVoice() {

        playStr = "暂停";

        if (player != null) {

            player.pause();
        }
    }

    /**
     * Resumes the existing player. With no player, only the label changes.
     */
    private void restartVoice() {

        playStr = "继续";

        if (player != null) {

            player.play();
        }
    }

    /**
     * The only path back to 停止. It stops and drops the player, so the next play tap builds a new
     * one and loads the URL again, and it hides the seek bar.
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
     * The seek bar is visible only while player is non-null. startVoice shows it after creating
     * the player; destroyVoice hides it when clearing the player.
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        /**
         * Last target position, kept between the drag and its release.
         */
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {

            // Maps the bar position onto the track length. With max 100, progress 25 and a
            // duration of 200000, the target is 25 * 200000 / 100 = 50000. Multiplying before
            // dividing keeps integer division from rounding small positions to zero.
            this.progress = progress * player.mediaPlayer.getDuration() / seekBar.getMax();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // Seeks once when the drag ends, to the value last stored by onProgressChanged, rather
            // than on every change.
            player.mediaPlayer.seekTo(progress);
        }
    }

}
