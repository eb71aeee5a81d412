/*
 * Base class for the app's activities. On create it sets up ShareSDK, builds the ActivityHelper
 * that all dialog and progress calls go through, and registers itself with MyApplication as the
 * current activity. It then requests a title-less translucent window, asks for any missing
 * permissions and binds to RemoteService. Once the binding connects, mRemoteService holds the
 * service and an optional LaggingConnectionServiceListener is told about it. Subclasses pick one
 * of three onCreate overloads, where a "tabActivity" TAG binds through the application context,
 * and onResume/onPause report page start and end to Umeng.
 */
package com.dalvitec.tseven.base;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;
import com.dalvitec.tseven.MyApplication;
import com.dalvitec.tseven.R;
import com.dalvitec.tseven.service.LaggingConnectionServiceListener;
import com.dalvitec.tseven.service.RemoteService;
import com.dalvitec.tseven.utils.ActivityHelper;
import com.dalvitec.tseven.utils.ActivityResponsable;
import com.dalvitec.tseven.utils.DownLoadUtils;
import com.dalvitec.tseven.view.CommonTitleBar;
import com.dalvitec.tseven.view.loadview.LoadViewHelper;

public class BaseActivity extends AppCompatActivity implements ActivityResponsable {
    /**
     * Set by setContentView only when the layout has a title_layout view; null otherwise.
     */
    public CommonTitleBar titleBar;
    /**
     * Built in every onCreate overload. The alert and progress methods delegate to it, so they
     * must not be called before onCreate.
     */
    public ActivityHelper mActivityHelper;
    /**
     * One request code is used for each of the permissions requested.
     */
    private static final int WRITE_COARSE_PERMISSION_REQUEST_CODE = 101;
    /**
     * Result of bindService; onDestroy() unbinds only when this is true.
     */
    private boolean isBound=false;
    /**
     * Created on the first checkUpdate call and reused after that, keeping whatever mRemoteService
     * value existed at that moment.
     */
    DownLoadUtils downLoadUtils;
    protected LoadViewHelper helper;



    /**
     * Checks each permission on its own, so up to four separate requests can be issued in a row.
     */
    private void initPermission() {
        CheckPermission(Manifest.permission.ACCESS_NETWORK_STATE);
        CheckPermission(Manifest.permission.READ_PHONE_STATE);
        CheckPermission(Manifest.permission.ACCESS_WIFI_STATE);
        CheckPermission(Manifest.permission.INTERNET);

    }

    private void CheckPermission(String permission) {
        if (ContextCompat.checkSelfPermission(this,
                permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    WRITE_COARSE_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareSDK.initSDK(this);
        mActivityHelper = new ActivityHelper(this);
        MyApplication.getApp().addActivity(this);
        MyApplication.getApp().setNowActivity(this);
        // initWindow calls requestWindowFeature, which must happen before any content is set, so
        // subclasses call setContentView only after super.onCreate.
        initWindow();
        // BIND_AUTO_CREATE starts RemoteService if needed. The connection arrives asynchronously,
        // so mRemoteService stays null until onServiceConnected runs.
        isBound = bindService(new Intent(this, RemoteService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void initWindow(){
        //无标题栏，透明状态栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initPermission();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            win.setAttributes(winParams);
            // Translucent status plus LAYOUT_FULLSCREEN lets content draw under the status bar,
            // and LIGHT_STATUS_BAR asks for dark status icons.
            getWindow().getDecorView().setSystemUiVisibility(  View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Variant for subclasses that pass a TAG, which must be non-null because equals is called on
     * it. Unlike onCreate(Bundle), it binds before calling initWindow.
     */
    protected void onCreate(Bundle savedInstanceState,String TAG) {
        super.onCreate(savedInstanceState);
        ShareSDK.initSDK(this);
        mActivityHelper = new ActivityHelper(this);
        MyApplication.getApp().addActivity(this);
        MyApplication.getApp().setNowActivity(this);

        // A connection made through the application context belongs to the application rather than
        // this activity, so it has to be released through that same context, as onDestroy(String)
        // does.
        if(TAG.equals("tabActivity")){
            isBound=getApplicationContext().bindService(new Intent(this,RemoteService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        }else {
            isBound=bindService(new Intent(this, RemoteService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        }
        initWindow();
    }

    /**
     * Set only by the three-argument onCreate and read in onServiceConnected.
     */
    private  LaggingConnectionServiceListener laggingListener;
    protected void onCreate(Bundle savedInstanceState,String TAG,LaggingConnectionServiceListener laggingListener) {
        super.onCreate(savedInstanceState);
        // Stored before binding starts, so it is already in place when the asynchronous connection
        // callback fires.
        this.laggingListener=laggingListener;
        ShareSDK.initSDK(this);
        mActivityHelper = new ActivityHelper(this);
        MyApplication.getApp().addActivity(this);
        MyApplication.getApp().setNowActivity(this);

        if(TAG.equals("tabActivity")){
            isBound=getApplicationContext().bindService(new Intent(this,RemoteService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        }else {
            isBound=bindService(new Intent(this, RemoteService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        }
        initWindow();
    }

    /**
     * Null before the service connects and again after it disconnects, so users must check it.
     */
    public RemoteService mRemoteService;
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("Base", "onServiceConnected");
            // Takes the service from the RemoteServiceBinder and passes it to the lagging listener
            // if one was supplied.
            mRemoteService = ((RemoteService.RemoteServiceBinder) service).getService(); if(laggingListener!=null) {
                laggingListener.onServiceConnected(mRemoteService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("Base", "onServiceConnected");
            // Clearing the reference lets later null checks notice the lost service.
            mRemoteService = null;

        }
    };
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Looks for the shared title bar after inflation. When one is present, its left button
        // finishes the activity.
        titleBar = (CommonTitleBar) findViewById(R.id.title_layout);
        if (titleBar != null) {
            titleBar.setLeftBtnOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

    }

    /** * 版本更新 */
    public void checkUpdate(Context context) {
        if (downLoadUtils == null) {
            downLoadUtils = new DownLoadUtils(context, mActivityHelper,"update",mRemoteService);
        }
        downLoadUtils.CheckUpdateVersion();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getApp().finishActivity(this);
        try {
            if (isBound) {
                unbindService(mServiceConnection);
            }
        }catch (Exception e) {
            e.printStackTrace();}

    }
    /**
     * Counterpart for TAG-created activities: "tabActivity" unbinds through the application
     * context and any other TAG through this activity. Exceptions are printed and not rethrown.
     */
    protected void onDestroy(String TAG) {
        super.onDestroy();
        MyApplication.getApp().finishActivity(this);
        try {
            if (TAG.equals("tabActivity")) { getApplicationContext().unbindService(mServiceConnection); } else
            { unbindService(mServiceConnection);  }
        }catch (Exception e) {
            e.printStackTrace();}
    }
    @Override
    public void alert(String title, String msg, String positive,DialogInterface.OnClickListener positiveListener, String negative, DialogInterface.OnClickListener negativeListener) {
        mActivityHelper.alert(title, msg, positive, positiveListener, negative, negativeListener);
    }

    /**
     *
     * @param title
     * @param msg
     * @param positive
     * @param positiveListener
     * @param negative
     * @param negativeListener
     * @param isCanceledOnTouchOutside 设置点击dialog外面，是否dismiss掉
     */
    @Override
    public void alert(String title, String msg, String positive, DialogInterface.OnClickListener positiveListener, String negative, DialogInterface.OnClickListener negativeListener,Boolean isCanceledOnTouchOutside) {
        mActivityHelper.alert(title, msg, positive, positiveListener, negative, negativeListener ,isCanceledOnTouchOutside);
    }

    @Override
    public void toast(String msg, int period) {
        // period is used as the Toast duration, so it should be Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        Toast.makeText(this, msg, period).show();
    }

    @Override
    public void showProgressDialog(String msg) {
        mActivityHelper.showProgressDialog(msg);
    }

    @Override
    public void setProgressDialogContent(String msg) {
        mActivityHelper.setProgressDialogContent(msg);
    }

    @Override
    public void showProgressDialog(String msg, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        mActivityHelper.showProgressDialog(msg, cancelable, cancelListener);
    }

    @Override
    public void dismissProgressDialog() {
        mActivityHelper.dismissProgressDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //umeng
        MobclickAgent.onResume(this);
        // The page is named by the activity's local class name, and onPause ends that same name,
        // so each start is paired with an end.
        MobclickAgent.onPageStart(this.getLocalClassName());
        Log.d("my-umeng", this.getLocalClassName());
    }

    @Override
    protected void onPause() {
        super.onPause();

        //umeng
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(this.getLocalClassName());
        Log.d("my-umeng", this.getLocalClassName());
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Starts cls from packageContext and attaches bundle as extras only when it is non-null.
     */
    public void IntentToActivity(Context packageContext,Class<?> cls,Bundle bundle){
        Intent intent=new Intent();
        intent.setClass(packageContext, cls);
        if(bundle!=null) {
            intent.putExtras(bundle);
        }
        packageContext.startActivity(intent);
    }

    /**
     * view被点击之后动画回调
     */
    public  interface ClickAnimation{
        void onClick(View v);
    }

    /**
     * 缩小放大
     * @param v
     * @param callback
     */
    public void animateClickView(final View v, final ClickAnimation callback) {
        // Scales to 0.9 and fades to 0.8 alpha, then returns to 1, all together over 300 ms. Only
        // after the whole set ends does the callback receive the view.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(v, "scaleX", 1, 0.9f, 1),
                ObjectAnimator.ofFloat(v, "scaleY", 1, 0.9f, 1),
                ObjectAnimator.ofFloat(v, "alpha", 1,0.8f,1)
        );
        set.setDuration(300);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The callback is optional, and the animation runs either way.
                if (callback != null) {
                    callback.onClick(v);
                }
            }
        });
        set.start();
    }

    /**
     * 绕Y轴旋转并缩小放大
     * @param v
     * @param callback
     */
    public void animateYClickView(final View v, final ClickAnimation callback) {
        AnimatorSet set = new AnimatorSet();
        // rotationY goes 0 → 180 → 1 degrees, so the view turns half round and back almost to its
        // start while scaling 1 → 0.9 → 1, all over 500 ms.
        set.playTogether(
                ObjectAnimator.ofFloat(v, "rotationY", 0, 180f, 1),
                ObjectAnimator.ofFloat(v, "scaleX", 1, 0.9f, 1),
                ObjectAnimator.ofFloat(v, "scaleY", 1, 0.9f, 1)
        );
        set.setDuration(500);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (callback != null) {
                    callback.onClick(v);
                }
            }
        });
        set.start();
    }
}
