/*
 * Follows the app from the splash screen through the tab screen to the home page, then checks the
 * home page's server data, its buttons, the share dialog and the coupon dialog. home() skips the
 * splash, follows the tab activity it starts, takes the home page out of the tabs'
 * LocalActivityManager and waits until both the weather and banner replies have been shown. The
 * splash test starts LoadingActivity twice in one test and relies on the preferences written by
 * the first start to change the second. Tests that change the server's data do so before the
 * screens that read it are started.
 */
package com.dalvitec.tseven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.dalvitec.tseven.dialog.CouponDialog;
import com.dalvitec.tseven.dialog.ShareDialog;
import com.dalvitec.tseven.map.MapListActivity;
import com.dalvitec.tseven.service.HttpUtils;
import com.dalvitec.tseven.utils.SharedPreferencesUtils;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Splash, tabs, home screen, share and coupon. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

    private LoadingActivity splash() {
        return start(LoadingActivity.class, new Intent(app, LoadingActivity.class));
    }

    private MainActivity home() throws Exception {
        // Pressing skip starts the tab screen at once instead of waiting out the splash.
        splash().findViewById(R.id.loading_jump).performClick();
        MainTabActivity tabs = follow(MainTabActivity.class);
        // The home page runs inside the tab activity's LocalActivityManager under the HOME tag, so
        // it is fetched from there rather than followed as a started activity.
        final MainActivity home = (MainActivity) tabs.getLocalActivityManager().getActivity(MainTabActivity.HOME);
        // A ℃ in the weather text and the banner attached to a parent mean both server replies
        // have arrived and been shown.
        waitFor("the home screen's data", () -> home.weatherView.getText().toString().contains("℃")
                && home.mContentBanner.getParent() != null);
        return home;
    }

    private static String tip(View banner) {
        // The banner's second child is the TextView that holds its caption.
        return ((TextView) ((ViewGroup) banner).getChildAt(1)).getText().toString();
    }

    @Test
    public void splashFetchesTheAdThenShowsItWithSkipOnTheNextStart() throws Exception {
        final LoadingActivity first = splash();
        // On the first start no ad is cached yet, so skip stays hidden.
        assertEquals(View.GONE, first.findViewById(R.id.loading_jump).getVisibility());
        // The splash caches the ad's link and image in preferences for later starts.
        waitFor("the ad to be cached", () -> !SharedPreferencesUtils.getStringPreferences(app, "ad_url").isEmpty());
        assertEquals("http://api.example/img/ad.png", SharedPreferencesUtils.getStringPreferences(app, "ad_img"));
        // The splash finishes itself after its delay; waitFor keeps the main looper running for up
        // to 10 s so that timer fires.
        waitFor("three seconds to pass", first::isFinishing);
        follow(MainTabActivity.class);

        LoadingActivity second = splash();
        // With the ad cached, the second start shows skip, and pressing the ad image finishes the
        // splash and opens the ad page with the ad's link.
        assertEquals(View.VISIBLE, second.findViewById(R.id.loading_jump).getVisibility());
        second.findViewById(R.id.loading_img).performClick();
        assertTrue(second.isFinishing());
        webViewAdActivity ad = follow(webViewAdActivity.class);
        assertEquals("http://web.example/ad/spring", ad.getIntent().getStringExtra("banner_url"));
        // Closing the ad page leads on to the tab screen.
        ad.finish();
        follow(MainTabActivity.class);
    }

    @Test
    public void tabsSwitchPagesAndTheirCheckedState() {
        splash().findViewById(R.id.loading_jump).performClick();
        MainTabActivity tabs = follow(MainTabActivity.class);
        TextView homeLabel = (TextView) ((ViewGroup) tabs.findViewById(R.id.mainTab_home)).getChildAt(1);
        TextView nearLabel = (TextView) ((ViewGroup) tabs.findViewById(R.id.mainTab_near)).getChildAt(1);
        // The checked tab's label is white, and labels that are not checked take the colour
        // asserted below.
        assertEquals(0xFFFFFFFF, homeLabel.getCurrentTextColor());
        tabs.findViewById(R.id.mainTab_near).performClick();
        assertEquals(MainTabActivity.NEAR, tabs.getTabHost().getCurrentTabTag());
        // The near tab's page is a web view opened on the culture index under the app's base URL.
        webViewActivity culture = (webViewActivity) tabs.getLocalActivityManager().getCurrentActivity();
        assertEquals(HttpUtils.BASE_URL + "/Culture/index", culture.url);
        assertEquals(0xFFFFFFFF, nearLabel.getCurrentTextColor());
        assertEquals(0xFF625221, homeLabel.getCurrentTextColor());
        tabs.findViewById(R.id.mainTab_my).performClick();
        // The my tab hosts its own web screen, and the near label returns to the unchecked colour.
        assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof webViewCenterActivity);
        assertEquals(0xFF625221, nearLabel.getCurrentTextColor());
    }

    @Test
    public void homeShowsTheServersBannersCouponAndWeather() throws Exception {
        MainActivity home = home();
        assertEquals("三坊七巷 春季灯会", tip(home.mContentBanner));
        // The weather reads as the condition, a line break and the temperature range.
        assertEquals("多云\n18℃~24℃", home.weatherView.getText().toString());
        assertEquals(View.VISIBLE, home.btnDiscount.getVisibility());
        // The coupon dialog is shown on its own once the home data has loaded.
        assertTrue(shown(CouponDialog.class).isShowing());
    }

    @Test
    public void bannerFailureShowsRetryThatReloads() throws Exception {
        // The banners are emptied before any screen starts so the home page's first load fails;
        // the originals are kept to be put back.
        JsonArray banners = server.data.remove("banners").getAsJsonArray();
        server.data.add("banners", new JsonArray());
        splash().findViewById(R.id.loading_jump).performClick();
        MainTabActivity tabs = follow(MainTabActivity.class);
        final MainActivity home = (MainActivity) tabs.getLocalActivityManager().getActivity(MainTabActivity.HOME);
        // The banner slot is the first child of the weather view's parent, and on failure it holds
        // a retry view with a text and a Button.
        final ViewGroup slot = (ViewGroup) ((ViewGroup) home.findViewById(R.id.main_weather).getParent()).getChildAt(0);
        waitFor("the retry view", () -> ((ViewGroup) slot.getChildAt(0)).getChildAt(1) instanceof Button);
        ViewGroup retry = (ViewGroup) slot.getChildAt(0);
        assertEquals("暂无广告", ((TextView) retry.getChildAt(0)).getText().toString());
        // The banners are restored before retry is pressed, so the reload finds them.
        server.data.add("banners", banners);
        retry.getChildAt(1).performClick();
        waitFor("the banner to come back", () -> home.mContentBanner.getParent() != null);
        assertEquals("三坊七巷 春季灯会", tip(home.mContentBanner));
    }

    @Test
    public void homeButtonsOpenTheirPages() throws Exception {
        MainActivity home = home();
        // tap passes 600 ms after each click, so the page each button starts has been requested
        // before follow reads it.
        tap(home.btnBuyTicket);
        assertEquals(HttpUtils.BASE_URL + "/Index/product", follow(webViewActivity.class).url);
        tap(home.btnInformation);
        assertEquals(HttpUtils.BASE_URL + "/Media/index", follow(webViewActivity.class).url);
        tap(home.btnVrShow);
        assertTrue(follow(webViewActivity.class).url.startsWith("http://web.example/VrExhibition/vr"));
        tap(home.btnRaiders);
        follow(TouristPlayActivity.class);
        tap(home.btnVideoPlay);
        // Before any fix the map list is opened with no extras; after a fix it is given the
        // latitude.
        assertNull(follow(MapListActivity.class).getIntent().getExtras());
        fix(home, 26.0841, 119.2952);
        tap(home.btnVideoPlay);
        assertEquals(26.0841, follow(MapListActivity.class).getIntent().getDoubleExtra("lat", 0), 1e-9);
        // The discount button opens the share dialog.
        tap(home.btnDiscount);
        assertTrue(shown(ShareDialog.class).isShowing());
    }

    @Test
    public void backOnHomeAsksBeforeExit() throws Exception {
        MainActivity home = home();
        home.onBackPressed();
        // Back on the home page asks with a confirm alert, and its negative button leaves the page
        // open.
        assertEquals("确定要退出三坊七巷吗", shadowOf(lastAlert()).getMessage().toString());
        lastAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pass(0);
        assertFalse(home.isFinishing());
    }

    @Test
    public void shareButtonsReachTheirPlatformsWithTheShareMode() throws Exception {
        tap(home().btnDiscount);
        ShareDialog dialog = shown(ShareDialog.class);
        // Every share platform's label uses the same text colour as the cancel text.
        int cancelColour = ((TextView) dialog.findViewById(R.id.share_cancel)).getCurrentTextColor();
        for (int id : new int[] {R.id.share_qq, R.id.share_sina, R.id.share_wechat, R.id.share_wechatmoments}) {
            assertEquals(cancelColour, ((TextView) ((ViewGroup) dialog.findViewById(id)).getChildAt(0)).getCurrentTextColor());
        }
        dialog.findViewById(R.id.share_qq).performClick();
        dialog.findViewById(R.id.share_sina).performClick();
        dialog.findViewById(R.id.share_wechat).performClick();
        dialog.findViewById(R.id.share_wechatmoments).performClick();
        // Each click handed its platform the share parameters, read back here per platform.
        Platform.ShareParams qq = ShareSDK.getPlatform(QQ.NAME).getShared();
        assertEquals("asdadasd", qq.getTitle());
        assertEquals("https://www.baidu.com", qq.getTitleUrl());
        assertEquals("111111111", ShareSDK.getPlatform(SinaWeibo.NAME).getShared().getText());
        assertEquals("https://www.baidu.com", ShareSDK.getPlatform(Wechat.NAME).getShared().getUrl());
        assertEquals(4, ShareSDK.getPlatform(WechatMoments.NAME).getShared().getShareType());
        // Sharing leaves the dialog open; only cancel closes it.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.share_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void couponImageOpensItsPageAndCloseOnlyCloses() throws Exception {
        MainActivity home = home();
        CouponDialog coupon = shown(CouponDialog.class);
        coupon.findViewById(R.id.coupon_img).performClick();
        // Pressing the coupon image closes the dialog and opens the coupon's page.
        assertFalse(coupon.isShowing());
        assertEquals("http://web.example/coupon/1", follow(webViewActivity.class).url);

        // A second dialog built with the same image and page shows that close only closes: no
        // activity is started.
        CouponDialog again = new CouponDialog(home, "http://api.example/img/coupon.png", "http://web.example/coupon/1");
        again.show();
        again.findViewById(R.id.coupon_close).performClick();
        assertFalse(again.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
