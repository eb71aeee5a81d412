/*
 * Drives the point-collection form, the suggestion screen and the order pay screen against the
 * replacement server that AppTestBase starts, and checks both what the screens show and what the
 * server recorded. Server replies come back on the main looper, so every step that reaches the
 * server is followed by waitFor on the text or state it should change. The pay tests hand the
 * payment app's results back one after another, a cancel, a failure with a reason and then a
 * success, and the screen must take them in that order.
 */
package com.dalvitec.tseven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Point collection, suggestion and order pay. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest extends AppTestBase {

    /**
     * The view under the id must be a TextView (EditText qualifies), or the cast fails.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Picks the category, then the sub-category, giving each selection 100 ms of looper time so
     * the spinners' selection callbacks run before the next field is set; it then submits and
     * waits for the exact reply.
     */
    private static void post(final CatchLocationActivity form, int category, int sub, String name, String answer) throws Exception {
        ((Spinner) form.findViewById(R.id.spinner1)).setSelection(category);
        pass(100);
        ((Spinner) form.findViewById(R.id.spinner2)).setSelection(sub);
        pass(100);
        ((EditText) form.findViewById(R.id.input)).setText(name);
        form.findViewById(R.id.input_submit).performClick();
        // Only the exact expected text ends the wait, so a post that fails or answers differently
        // times out after 10 s.
        waitFor(answer, () -> answer.equals(text(form, R.id.show)));
    }

    @Test
    public void collectedPointsComeBackFromTheServer() throws Exception {
        final CatchLocationActivity form = start(CatchLocationActivity.class, new Intent(app, CatchLocationActivity.class));
        // Without any location fix the form refuses locally and shows its message straight away,
        // with no server round trip.
        form.findViewById(R.id.input_submit).performClick();
        assertEquals("还未定位", text(form, R.id.show));
        form.findViewById(R.id.input_location).performClick();
        // The activity receives the fix as its own AMap location listener.
        fix(form, 26.0833, 119.2944);
        form.findViewById(R.id.input_submit).performClick();
        // Once a fix is held, an empty name is the next check to fail.
        assertEquals("名称不能为空", text(form, R.id.show));

        // Spinner positions select the kind of point; position 0 of the first spinner answers with
        // its own prefix, so each call names the reply it expects.
        post(form, 1, 1, "测试客栈", "上传成功~");
        post(form, 2, 1, "测试公厕", "上传成功~");
        post(form, 0, 0, "测试景点", "景点-上传成功~");
        // A latitude of 95 is outside the valid range of -90 to 90, and the post made with it is
        // expected to fail.
        fix(form, 95, 119.2944);
        post(form, 1, 1, "坐标不对", "上传失败~");

        Intent toilets = new Intent(app, TouristPlayListActivity.class);
        toilets.putExtra("urlstyle", "22");
        toilets.putExtra("urllat", 26.0833);
        toilets.putExtra("urllon", 119.2944);
        final ListView rows = (ListView) start(TouristPlayListActivity.class, toilets).findViewById(R.id.lv_tourist_list);
        // The toilet list is expected to hold 3 rows once it has loaded.
        waitFor("the toilets", () -> rows.getAdapter().getCount() == 3);
        // The posted hotel is found in the server's data and the scenic point under its scenic
        // array, showing both uploads were stored.
        assertTrue(server.data.toString().contains("测试客栈"));
        assertTrue(server.data.getAsJsonArray("scenic").toString().contains("测试景点"));
    }

    @Test
    public void suggestionCountsItsLimitAndReachesTheServer() throws Exception {
        final SuggestActivity suggest = start(SuggestActivity.class, new Intent(app, SuggestActivity.class));
        EditText input = (EditText) suggest.findViewById(R.id.activity_suggest_inputbox);
        // An empty submission is refused with a toast.
        tap(suggest.findViewById(R.id.activity_suggest_submit));
        assertEquals("请输入您的建议", lastToast());

        StringBuilder full = new StringBuilder();
        // 250 characters fill the limit exactly, and the counter reads 250/250.
        for (int i = 0; i < 250; i++) {
            full.append('好');
        }
        input.setText(full);
        assertEquals("250/250", text(suggest, R.id.activity_suggest_inputboxSize));
        input.setSelection(250);
        // One more character typed at the end is refused: a toast appears and the text stays at
        // 250 characters.
        input.getText().insert(250, "!");
        assertEquals("字数超过限制", lastToast());
        assertEquals(250, input.getText().length());

        input.setText("南后街的指示牌可以再多一些");
        // Submission goes through the bound RemoteService, so the test waits for the binding
        // AppTestBase set up to reach the screen before tapping.
        waitFor("the service", () -> suggest.mRemoteService != null);
        tap(suggest.findViewById(R.id.activity_suggest_submit));
        waitFor("the thanks", suggest::isFinishing);
        assertEquals("提交成功，感谢您的支持", lastToast());
        assertTrue(server.suggestions.contains("南后街的指示牌可以再多一些"));
    }

    /**
     * The screen loads the order from the URL given in the extra, and the replacement server
     * answers according to the order number at its end.
     */
    private PayActivity order(String orderSn) {
        Intent intent = new Intent(app, PayActivity.class);
        intent.putExtra("bundle_payOrderUrl", "http://api.example/order/" + orderSn);
        return start(PayActivity.class, intent);
    }

    @Test
    public void orderShowsItsItemsAndPaysThroughThePosApp() throws Exception {
        final PayActivity pay = order("SF20261201001");
        // Filling the order number is the sign that the order reply has been shown.
        waitFor("the order", () -> !text(pay, R.id.tv_order_No).isEmpty());
        assertEquals("三坊七巷联票", text(pay, R.id.tv_order_Name));
        assertEquals("2026-12-01 10:20:00", text(pay, R.id.tv_order_Time));
        assertEquals("¥120.50", text(pay, R.id.tv_order_price));
        // One row per ticket item is added to the totals layout; this order has two.
        assertEquals(2, ((LinearLayout) pay.findViewById(R.id.tv_order_totalContentLayout)).getChildCount());

        // Choosing this pay option starts the payment app for a result; the amount it carries is
        // the shown price without the currency sign, and the print info lists the items with their
        // counts.
        pay.findViewById(R.id.ll_pay_zhifubao_ll).performClick();
        ShadowActivity.IntentForResult posApp = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals("com.lkl.cloudpos.payment", posApp.intent.getComponent().getPackageName());
        assertEquals("120.50", posApp.intent.getStringExtra("amt"));
        assertEquals("SF20261201001", posApp.intent.getStringExtra("order_no"));
        assertTrue(posApp.intent.getStringExtra("print_info").contains("成人票 2"));

        // A cancel with no data comes first; the later results must still be handled by the same
        // screen.
        shadowOf(pay).receiveResult(posApp.intent, Activity.RESULT_CANCELED, null);
        // Result code -2 carries a reason, and that reason is shown as a toast.
        shadowOf(pay).receiveResult(posApp.intent, -2, new Intent().putExtra("reason", "余额不足"));
        assertEquals("余额不足", lastToast());
        // RESULT_OK with a txndetail finishes the screen and opens the success page, which shows
        // the order number.
        shadowOf(pay).receiveResult(posApp.intent, Activity.RESULT_OK, new Intent().putExtra("txndetail", "{\"amt\":\"120.50\"}"));
        assertTrue(pay.isFinishing());
        PaySuccessActivity success = follow(PaySuccessActivity.class);
        assertTrue(text(success, R.id.pay_success_order).contains("SF20261201001"));
    }

    @Test
    public void unknownOrderShowsTheServersTextAndCloses() throws Exception {
        final PayActivity pay = order("NOPE");
        // For an order the server doesn't know, the screen shows the server's text as a toast and
        // finishes.
        waitFor("the answer", pay::isFinishing);
        assertEquals("订单不存在", lastToast());
    }
}
