/*
 * Checks the helpers BaseActivity gives every screen (title-bar back, alerts, the progress dialog,
 * the click animation), MyApplication's exit and AMapUtil's time and length wording. Each screen
 * is brought up through AppTestBase.start, which runs the activity's whole setup and idles the
 * main looper, and pass is used after clicks so the work they post runs before the next step. The
 * dialog tests read Robolectric's record of shown dialogs, so each new alert has to be shown
 * before lastAlert is read again.
 */
package com.dalvitec.tseven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalvitec.tseven.base.BaseActivity;
import com.dalvitec.tseven.utils.AMapUtil;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** BaseActivity's helpers and the app-wide parts every screen runs through. */
@RunWith(RobolectricTestRunner.class)
public class AppWideTest extends AppTestBase {

    @Test
    public void titleBarBackFinishesTheScreen() {
        SuggestActivity screen = start(SuggestActivity.class, new Intent(app, SuggestActivity.class));
        // The title bar's first child is its back control, and a click on it must finish the
        // screen with no looper time passing.
        screen.titleBar.getChildAt(0).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void alertCallsTheListenerOfTheButtonPressed() {
        BaseActivity screen = start(SuggestActivity.class, new Intent(app, SuggestActivity.class));
        final List<String> pressed = new ArrayList<>();
        // The two listeners write which button was pressed into one list, so the final assertion
        // checks both which listeners ran and in what order.
        screen.alert("标题", "内容", "确定", (d, w) -> pressed.add("yes"), "取消", (d, w) -> pressed.add("no"));
        AlertDialog alert = lastAlert();
        assertEquals("内容", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Letting the click's posted work run before the next alert is shown keeps lastAlert
        // pointing at the new dialog.
        pass(0);
        screen.alert("", "again", "确定", (d, w) -> pressed.add("yes"), "取消", null);
        lastAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(0);
        pass(0);
        // With both listeners null, a press must only close the dialog and add nothing, which the
        // final list of exactly two entries proves.
        screen.alert("", "closing", "确定", null, "取消", null);
        lastAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pass(0);
        assertFalse(lastAlert().isShowing());
        assertEquals("[no, yes]", pressed.toString());
    }

    @Test
    public void progressDialogShowsChangesAndGoes() {
        BaseActivity screen = start(SuggestActivity.class, new Intent(app, SuggestActivity.class));
        final List<String> cancelled = new ArrayList<>();
        // The cancel listener passed here is expected to run once when the dialog is cancelled.
        screen.showProgressDialog("下载开始", true, d -> cancelled.add("cancel"));
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The new text lands on the same dialog object captured above, not on a new one.
        screen.setProgressDialogContent("完成50%");
        assertEquals("完成50%", shadowOf(dialog).getMessage().toString());
        dialog.cancel();
        pass(0);
        assertEquals("[cancel]", cancelled.toString());
        screen.showProgressDialog("版本查询中...");
        screen.dismissProgressDialog();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void clickAnimationCallsBackOnlyWhenItEnds() {
        BaseActivity screen = start(SuggestActivity.class, new Intent(app, SuggestActivity.class));
        final List<View> clicked = new ArrayList<>();
        View view = screen.findViewById(R.id.activity_suggest_submit);
        // The callback waits for the animation to end, so right after the call nothing has been
        // recorded.
        screen.animateClickView(view, clicked::add);
        assertTrue(clicked.isEmpty());
        // 400 ms of main-looper time is enough for the animation to end, and the callback must
        // fire exactly once.
        pass(400);
        assertEquals(1, clicked.size());
    }

    @Test
    public void exitFinishesEveryActivityBeforeEndingTheProcess() {
        BaseActivity first = start(SuggestActivity.class, new Intent(app, SuggestActivity.class));
        BaseActivity second = start(PaySuccessActivity.class, new Intent(app, PaySuccessActivity.class));
        // The previous manager is put back in the finally block so later tests run under it again.
        SecurityManager before = System.getSecurityManager();
        // This manager allows every permission check but turns System.exit into a
        // SecurityException carrying the status, so exit cannot end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            MyApplication.getApp().exit();
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // Both screens are already finishing when exit reaches System.exit, so exit finishes them
        // before it ends the process.
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
    }

    @Test
    public void routeTimesAndLengthsReadAsPeopleSayThem() {
        // getFriendlyTime takes seconds: 45 stays in seconds, 300 is 5 minutes and 3900 is 1 hour
        // 5 minutes; getFriendlyLength takes metres, keeping 850 in metres and turning 2400 into
        // 2.4 km.
        assertEquals("45秒", AMapUtil.getFriendlyTime(45));
        assertEquals("5分钟", AMapUtil.getFriendlyTime(300));
        assertEquals("1小时5分钟", AMapUtil.getFriendlyTime(3900));
        assertEquals("850米", AMapUtil.getFriendlyLength(850));
        assertEquals("2.4公里", AMapUtil.getFriendlyLength(2400));
    }
}
