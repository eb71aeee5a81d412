/*
 * Robolectric tests for webViewActivity, webViewCenterActivity and the "wxpay" JavaScript
 * interface they expose. Each test starts an activity with an intent, reads which URL was loaded
 * through the shadow of the system WebView, and drives the page's WebViewClient and bridge
 * directly, as a page on a device would. The behaviour differs by the "banner_which" extra: which
 * 1 attaches the bridge and finishes on back, which 2 has no bridge, and which 3 asks before
 * leaving and reloads its start URL on resume. A page from a host other than the one loaded makes
 * the bridge ignore saves.
 */
package com.dalvitec.tseven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.dalvitec.tseven.jsadapter.WxpaybyJS;
import com.dalvitec.tseven.service.HttpUtils;
import com.dalvitec.tseven.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Web pages, the centre page and the JS bridge a page calls. */
@RunWith(RobolectricTestRunner.class)
public class WebTest extends AppTestBase {

    /**
     * Builds the launch intent from the two extras the activity reads: the URL to load and the
     * "which" mode that picks its back, resume and bridge behaviour.
     */
    private webViewActivity page(String url, int which) {
        Intent intent = new Intent(app, webViewActivity.class);
        intent.putExtra("banner_url", url);
        intent.putExtra("banner_which", which);
        return start(webViewActivity.class, intent);
    }

    /** X5 falls back to the system WebView here; Robolectric's shadow of it sees what was loaded. */
    private static ShadowWebView shadow(com.tencent.smtt.sdk.WebView x5) {
        return shadowOf((WebView) x5.getView());
    }

    /** The bridge as the page loaded last calls it, once that page has started as on a device. */
    private static WxpaybyJS bridge(com.tencent.smtt.sdk.WebView x5) {
        // onPageStarted is fired with the URL actually loaded, because the bridge acts only for
        // the page that started last; bridgeRefusesPagesOfOtherSites fires it again with a foreign
        // URL to show a save being dropped.
        shadow(x5).getWebViewClient().onPageStarted((WebView) x5.getView(), shadow(x5).getLastLoadedUrl(), null);
        return (WxpaybyJS) shadow(x5).getJavascriptInterface("wxpay");
    }

    @Test
    public void pageLoadsItsUrlAndDialsTelLinksAfterAsking() {
        webViewActivity page = page("http://web.example/store/1", 1);
        assertEquals("http://web.example/store/1", shadow(page.webView).getLastLoadedUrl());
        WebView system = (WebView) page.webView.getView();
        // Returning true means the WebView does not load the tel link itself; the page asks first,
        // and only the positive button leads to an ACTION_DIAL intent. The intent's data is "tel:"
        // plus the number, without the "//" the link had.
        assertTrue(shadow(page.webView).getWebViewClient().shouldOverrideUrlLoading(system, "tel://059187654321"));
        assertEquals("确定要拨打059187654321", shadowOf(lastAlert()).getMessage().toString());
        lastAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(0);
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:059187654321", dial.getDataString());
    }

    @Test
    public void backAndResumeFollowWhich() {
        webViewActivity plain = page("http://web.example/a", 1);
        plain.onBackPressed();
        assertTrue(plain.isFinishing());
        webViewActivity culture = page(HttpUtils.BASE_URL + "/Culture/index", 3);
        // In mode 3, back only shows a confirmation dialog and leaves the activity running.
        culture.onBackPressed();
        assertEquals("确定要退出三坊七巷吗", shadowOf(lastAlert()).getMessage().toString());
        assertFalse(culture.isFinishing());
        // The page navigates away, yet pause and resume bring back the URL it was started with.
        culture.webView.loadUrl("http://web.example/other");
        culture.onPause();
        culture.onResume();
        assertEquals(HttpUtils.BASE_URL + "/Culture/index", shadow(culture.webView).getLastLoadedUrl());
    }

    @Test
    public void bridgeIsAttachedOnlyForPagesThatUseIt() {
        assertTrue(bridge(page("http://web.example/a", 1).webView) != null);
        assertTrue(bridge(page("http://web.example/a", 2).webView) == null);
    }

    @Test
    public void centreLoadsSellerWithTheSavedLoginAfterResume() {
        webViewCenterActivity centre = start(webViewCenterActivity.class, new Intent(app, webViewCenterActivity.class));
        // The centre starts on the seller page without a sign; after the bridge saves "u1001", a
        // resume reloads it as "/seller?sign=u1001". clear() then empties the stored "user_login"
        // to "".
        assertEquals(HttpUtils.BASE_URL + "/seller", shadow(centre.webView).getLastLoadedUrl());
        bridge(centre.webView).save("u1001");
        centre.onPause();
        centre.onResume();
        assertEquals(HttpUtils.BASE_URL + "/seller?sign=u1001", shadow(centre.webView).getLastLoadedUrl());
        bridge(centre.webView).clear();
        assertEquals("", SharedPreferencesUtils.getStringPreferences(app, "user_login"));
    }

    @Test
    public void bridgeShowsVersionVideoAndClosesThePage() {
        webViewActivity page = page("http://web.example/a", 1);
        WxpaybyJS js = bridge(page.webView);
        js.showversion();
        // showversion answers by running getversion('1') in the page, passing the app version as a
        // string.
        assertEquals("javascript:getversion('1')", shadow(page.webView).getLastLoadedUrl());
        js.showVideo("http://web.example/v.mp4", "http://api.example/img/v.png");
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://web.example/v.mp4", video.getStringExtra("videourl"));
        // Starting VideoPlayActivity from the captured intent checks that the activity can be
        // created from those extras.
        start(VideoPlayActivity.class, video);
        js.callPhone("10086");
        assertEquals("确定要拨打10086", shadowOf(lastAlert()).getMessage().toString());
        js.back();
        assertTrue(page.isFinishing());
    }

    @Test
    public void bridgeRefusesPagesOfOtherSites() {
        webViewActivity page = page("http://web.example/a", 1);
        WxpaybyJS js = bridge(page.webView);
        shadow(page.webView).getWebViewClient().onPageStarted((WebView) page.webView.getView(), "http://other.example/", null);
        js.save("u1001");
        assertEquals("", SharedPreferencesUtils.getStringPreferences(app, "user_login"));
    }

    @Test
    public void payByWeChatSendsTheOrderAndShowsTheServersError() throws Exception {
        final webViewActivity page = page("http://web.example/a", 1);
        // Payment is tried only once the activity has bound its remote service, which happens
        // asynchronously after start.
        waitFor("the service", () -> page.mRemoteService != null);
        WxpaybyJS js = bridge(page.webView);
        js.paybywx("SF20261201001", "1");
        waitFor("the prepay reply", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.requests.contains("POST /api/wxpay_app"));
        // The order number is stored before the server replies, and a valid order produces no
        // toast.
        assertEquals("SF20261201001", SharedPreferencesUtils.getStringPreferences(app, "order_sn"));
        assertEquals(null, lastToast());
        // An order the server does not know yields an error reply, whose message must appear as a
        // toast.
        js.paybywx("NOPE", "1");
        waitFor("the error", () -> "订单不存在".equals(lastToast()));
    }
}
