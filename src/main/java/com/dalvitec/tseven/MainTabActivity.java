/*
 * Hosts the app's three bottom tabs in a TabHost. The home tab runs MainActivity, the culture tab
 * a web view of BASE_URL + "/Culture/index", and the personal tab webViewCenterActivity. Three
 * TabCheckView buttons act as the visible tab bar; a click selects a tab by tag and sets the check
 * state of all three views. tabIndex holds the selected tag, starting as HOME, which
 * initBottomChange applies once the tabs exist.
 */
package com.dalvitec.tseven;

import android.annotation.TargetApi;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.dalvitec.tseven.service.HttpUtils;
import com.dalvitec.tseven.view.TabCheckView;

public class MainTabActivity extends TabActivity implements View.OnClickListener{
    /**
     * These tags are shared by the TabSpecs, tabIndex and both switching methods, which select
     * tabs by these strings.
     */
    public static final String HOME ="home";
    public static final String NEAR ="near";
    public static final String MY ="my";
    private String tabIndex= HOME;
    private TabHost mTabHost;
    private TabCheckView tabHome,tabNear,tabMy;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initWindow must run before setContentView, since Android accepts requestWindowFeature
        // only before content is set.
        initWindow();
        setContentView(R.layout.activity_main_tab);

        tabHome = (TabCheckView) findViewById(R.id.mainTab_home);
        tabNear = (TabCheckView) findViewById(R.id.mainTab_near);
        tabMy= (TabCheckView) findViewById(R.id.mainTab_my);

        tabHome.setView("首页", R.drawable.main_tab_home_check, R.drawable.main_tab_home_uncheck, R.color.white, R.color.A625221);
        tabNear.setView("坊巷文明", R.drawable.main_tab_near_check, R.drawable.main_tab_near_uncheck, R.color.white, R.color.A625221);
        tabMy.setView("我的", R.drawable.main_tab_my_check, R.drawable.main_tab_my_uncheck, R.color.white, R.color.A625221);
        tabHome.setOnClickListener(this);
        tabNear.setOnClickListener(this);
        tabMy.setOnClickListener(this);

        mTabHost = getTabHost();

        //3个Tab页
        TabHost.TabSpec specHome = mTabHost.newTabSpec(HOME).setIndicator(HOME);
        TabHost.TabSpec specNear = mTabHost.newTabSpec(NEAR).setIndicator(NEAR);
        TabHost.TabSpec specMy = mTabHost.newTabSpec(MY).setIndicator(MY);

        specHome.setContent(new Intent(this, MainActivity.class));

        String urlCulture = HttpUtils.BASE_URL + "/Culture/index";
        // 3 is the banner_which value for this tab's web page, where MainActivity passes 1.
        specNear.setContent(getWebIntent(urlCulture, 3));
        specMy.setContent(new Intent(this, webViewCenterActivity.class));

        mTabHost.addTab(specHome);
        mTabHost.addTab(specNear);
        mTabHost.addTab(specMy);
        // This runs after all three tabs are added, because setCurrentTabByTag needs the tab to
        // exist.
        initBottomChange(tabIndex);
    }
    /**
     * A tag other than the three constants changes nothing.
     */
    private void initBottomChange(String tag) {
        if (tag.equals(HOME)) {
            mTabHost.setCurrentTabByTag(HOME);
            tabHome.setCheckStatus();
            tabNear.setUnCheckStatus();
            tabMy.setUnCheckStatus();
        } else if (tag.equals(NEAR)) {
            mTabHost.setCurrentTabByTag(NEAR);
            tabHome.setUnCheckStatus();
            tabNear.setCheckStatus();
            tabMy.setUnCheckStatus();
        } else if (tag.equals(MY)) {
            mTabHost.setCurrentTabByTag(MY);
            tabHome.setUnCheckStatus();
            tabNear.setUnCheckStatus();
            tabMy.setCheckStatus();
        }
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

    }
    /**
     * Builds the same extras as MainActivity.IntentToWeb, but returns the Intent so it can serve
     * as a tab's content.
     */
    private Intent getWebIntent(String url,int which) {
        Bundle bundle = new Bundle();
        bundle.putString("banner_url", url);
        bundle.putInt("banner_which", which);
        Intent intent = new Intent();
        intent.setClass(this, webViewActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }
    @Override
    public void onClick(View v) {
        // Only the home tab sets the bottom bar background drawable; the other two make the bar
        // transparent. Unlike initBottomChange, each case also records the tag in tabIndex.
        switch (v.getId()) {
            case R.id.mainTab_home:
                ((LinearLayout) tabHome.getParent()).setBackgroundResource(R.drawable.main_bottombar_bg);
                mTabHost.setCurrentTabByTag(HOME);
                tabHome.setCheckStatus();
                tabNear.setUnCheckStatus();
                tabMy.setUnCheckStatus();
                tabIndex = HOME;
                break;
            case R.id.mainTab_near:
                ((LinearLayout) tabHome.getParent()).setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
                mTabHost.setCurrentTabByTag(NEAR);
                tabHome.setUnCheckStatus();
                tabNear.setCheckStatus();
                tabMy.setUnCheckStatus();
                tabIndex = NEAR;
                break;
            case R.id.mainTab_my:
                ((LinearLayout) tabHome.getParent()).setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
                mTabHost.setCurrentTabByTag(MY);
                tabHome.setUnCheckStatus();
                tabNear.setUnCheckStatus();
                tabMy.setCheckStatus();
                tabIndex = MY;
                break;
            default:
                break;
        }
    }

}
