/*
 * Tests the download library on its own: DownloadManager with three threads fetches a 300000-byte
 * file from the test server. A recorder turns each callback into a short event string and checks
 * that it arrives on the main looper. The tests wait for a completed, failed or canceled event,
 * then compare the event list, the file bytes and the server's request log.
 */
package com.fendenor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.dalvitec.tseven.AppTestBase;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Connect, ranged multi-thread download, failure and cancel, reported on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class DownloadLibraryTest extends AppTestBase {
    private static final String URL = "http://update.example/download/tseven.apk";
    /**
     * Callback events in order, with consecutive repeats merged.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * The exception from the last onFailed call, read by the unreachable-host test.
     */
    private DownloadException failure;

    private final CallBack recorder = new CallBack() {
        private void record(String event) {
            // Every callback must be delivered on the main thread; a call from a worker thread
            // fails the test from inside the recorder.
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            // Merges consecutive equal events, so that any number of progress calls, for example
            // five in a row, becomes one "progress" and the expected lists do not depend on
            // timing.
            if (events.isEmpty() || !events.get(events.size() - 1).equals(event)) {
                events.add(event);
            }
        }

        @Override
        public void onConnecting() {
            record("connecting");
        }

        @Override
        public void onConnected(long total, boolean isAcceptRanges) {
            record("connected " + total + " " + isAcceptRanges);
        }

        @Override
        public void onProgress(long completed, long total, int percent) {
            record("progress");
        }

        @Override
        public void onCompleted() {
            record("completed");
        }

        @Override
        public void onDownloadPaused() {
            record("paused");
        }

        @Override
        public void onFailed(DownloadException e) {
            failure = e;
            record("failed");
        }

        @Override
        public void onDownloadCanceled() {
            record("canceled");
        }

        @Override
        public void onStarted() {
            record("started");
        }
    };

    /**
     * Initialises the manager with three threads on each call and downloads into the cache folder.
     * The title is used both as the file name and as the tag that cancel refers to.
     */
    private File download(String url, String title) throws Exception {
        DownloadConfiguration configuration = new DownloadConfiguration();
        configuration.setThreadNum(3);
        DownloadManager.getInstance().init(app, configuration);
        File folder = app.getCacheDir();
        DownloadManager.getInstance().download(new DownloadRequest.Builder().setTitle(title).setUri(url).setFolder(folder).build(),
                title, recorder);
        return new File(folder, title);
    }

    private void waitForEnd() throws Exception {
        waitFor("the end", () -> events.contains("completed") || events.contains("failed") || events.contains("canceled"));
    }

    @Test
    public void rangedDownloadSplitsOverThreadsAndArrivesWhole() throws Exception {
        File file = download(URL, "ranged.apk");
        waitForEnd();
        // The server reports 300000 bytes with ranges, so three threads split the file into
        // 100000-byte parts; the middle one is bytes=100000-199999.
        assertEquals("[connecting, connected 300000 true, progress, completed]", events.toString());
        assertArrayEquals(server.apkBytes(), Files.readAllBytes(file.toPath()));
        assertTrue(server.requests.contains("GET /download/tseven.apk bytes=100000-199999"));
    }

    @Test
    public void serverWithoutRangesIsDownloadedWholeOnOneThread() throws Exception {
        server.acceptRanges = false;
        File file = download(URL, "whole.apk");
        waitForEnd();
        assertEquals("[connecting, connected 300000 false, progress, completed]", events.toString());
        assertArrayEquals(server.apkBytes(), Files.readAllBytes(file.toPath()));
        // Without ranges, the only requests are an open-ended "bytes=0-" probe and then one plain
        // GET for the whole file.
        assertEquals("[GET /download/tseven.apk bytes=0-, GET /download/tseven.apk]", server.requests.toString());
    }

    @Test
    public void unreachableHostFailsWithADownloadException() throws Exception {
        download("http://nowhere.example/x.apk", "nowhere.apk");
        waitForEnd();
        assertEquals("[connecting, failed]", events.toString());
        assertTrue(failure.getMessage().contains("nowhere.example"));
    }

    @Test
    public void cancelStopsAndRemovesThePartialFile() throws Exception {
        File file = download(URL, "cancelled.apk");
        // Cancels by the tag given to download straight away. The last event must be "canceled",
        // and the partial file must be removed.
        DownloadManager.getInstance().cancel("cancelled.apk");
        waitForEnd();
        assertEquals("canceled", events.get(events.size() - 1));
        assertTrue(!file.exists());
    }
}
