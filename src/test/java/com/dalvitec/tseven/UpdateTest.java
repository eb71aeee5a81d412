/*
 * Tests that the home screen asks about a newer app version, downloads it in ranged parts after a
 * yes, and can be cancelled. Each test starts MainActivity against the test server, then reads the
 * resulting dialogs, toasts, server request log and the downloaded file.
 */
package com.dalvitec.tseven;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dalvitec.tseven.utils.FileUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen checks for a newer version and downloads it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTestBase {

    /**
     * Where the update download is expected to land; the first test compares its bytes with what
     * the server sent, and the cancel test checks that it is gone.
     */
    private final File apk = new File(FileUtils.getInst().getApkPath(), "tseven.apk");

    /**
     * Waits until the server has logged the update POST and the progress dialog is no longer
     * showing. It returns the latest AlertDialog if its message starts with the new-version
     * prefix, and null otherwise; sameVersionAsksNothing relies on that null.
     */
    private AlertDialog updateQuestion() throws Exception {
        start(MainActivity.class, new Intent(app, MainActivity.class));
        waitFor("the version check", () -> server.requests.contains("POST /index.php?m=home&c=article&a=update_app")
                && !shown(ProgressDialog.class).isShowing());
        AlertDialog question = shown(AlertDialog.class);
        return question != null && shadowOf(question).getMessage().toString().startsWith("有新的版本") ? question : null;
    }

    @Test
    public void newerVersionIsAskedForThenDownloadedInPartsButNotInstalledUnsigned() throws Exception {
        AlertDialog question = updateQuestion();
        assertEquals("有新的版本\n版本号：v2", shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(0);
        final ProgressDialog progress = shown(ProgressDialog.class);
        waitFor("the download", () -> !progress.isShowing());
        assertEquals("完成100%", shadowOf(progress).getMessage().toString());
        assertArrayEquals(server.apkBytes(), Files.readAllBytes(apk.toPath()));
        // Requests for the first and third 100000-byte ranges show that the file was fetched in
        // separate ranged parts rather than in one request.
        assertTrue(server.requests.contains("GET /download/tseven.apk bytes=0-99999"));
        assertTrue(server.requests.contains("GET /download/tseven.apk bytes=200000-299999"));
        Intent next;
        // Drains every started activity; none may be an ACTION_VIEW intent, so nothing tries to
        // install the unsigned download.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            assertFalse(Intent.ACTION_VIEW.equals(next.getAction()));
        }
    }

    @Test
    public void sameVersionAsksNothing() throws Exception {
        // The server now reports version 1, which this test treats as the installed version, so no
        // question may appear.
        server.data.getAsJsonObject("app").addProperty("version", 1);
        assertNull(updateQuestion());
    }

    @Test
    public void cancellingTheDialogStopsTheDownload() throws Exception {
        // Removes any file from an earlier run, so the final check reflects only this cancel.
        apk.delete();
        updateQuestion().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs one queued main-thread task, so the work posted by the click has happened before
        // the progress dialog is looked up and cancelled.
        shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        shown(ProgressDialog.class).cancel();
        pass(0);
        assertEquals("下载终止", lastToast());
        // Gives the background download time to stop and delete its partial file before existence
        // is checked.
        Thread.sleep(500);
        assertFalse(apk.exists());
    }
}
