/*
 * Web page activity whose finish first opens the main tab screen, so closing the page leads into
 * the app rather than out of it.
 */
package com.dalvitec.tseven;

/**
 * 启动页广告的网页；启动页已关闭，所以关闭广告页后进入首页
 */
public class webViewAdActivity extends webViewActivity {

    @Override
    public void finish() {
        IntentToActivity(this, MainTabActivity.class, null);
        super.finish();
    }
}
