/*
 * Tests for the spot list and the spot map. MapListActivity loads three spots from the server,
 * nearest first, and reloads them when the list is pulled down. A tapped row opens MapActivity on
 * that spot, whose detail sheet appears one second later and offers the voice player, the store
 * page and a route. The route needs a location fix first. Audio runs through the sheet's Player
 * and its MediaPlayer, which Robolectric shadows, so state can be read without a device.
 */
package com.dalvitec.tseven.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalvitec.tseven.AppTestBase;
import com.dalvitec.tseven.R;
import com.dalvitec.tseven.dialog.DetailShowPopWindow;
import com.dalvitec.tseven.utils.Player;
import com.dalvitec.tseven.webViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The spot list, the spot map and its detail sheet with the audio player. */
@RunWith(RobolectricTestRunner.class)
public class VoiceGuideTest extends AppTestBase {

    /**
     * Starts the list and waits for three rows, the number of spots the server returns in these
     * tests; every other helper and test builds on this wait.
     */
    private MapListActivity list(Intent intent) throws Exception {
        final MapListActivity list = start(MapListActivity.class, intent);
        waitFor("the spots", () -> list.voiceAdapter.getCount() == 3);
        return list;
    }

    /** The list, then a tap on the given row, as a user opens the map. */
    private MapActivity map(int row) throws Exception {
        // Clicks the row with the same value as both position and id, then follows the activity
        // the click started.
        ListView rows = (ListView) list(new Intent(app, MapListActivity.class)).findViewById(R.id.lv_tourist_list);
        rows.performItemClick(rows, row, row);
        return follow(MapActivity.class);
    }

    /**
     * Sends a down event, two moves and an up event at x = 10, 50 ms apart. For example,
     * drag(view, 50, 400) moves through y = 225 to y = 400, a downward pull of 350 pixels that the
     * list treats as a refresh.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void listShowsTheSpotsNearestFirstAndReloadsOnPull() throws Exception {
        Intent intent = new Intent(app, MapListActivity.class);
        // The coordinates go into the request path as Java prints doubles, so 26.0830 appears as
        // 26.083 in the expected request.
        intent.putExtra("lat", 26.0830);
        intent.putExtra("lng", 119.2939);
        final MapListActivity list = list(intent);
        assertEquals("严复故居", list.voicePlayArrayList.get(0).getScenic_name());
        assertTrue(server.requests.contains("GET /Coordinate/voice/latitude/26.083/longitude/119.2939"));
        // A reload is detected by the request log growing past this count, since the row count
        // stays at three.
        final int before = server.requests.size();
        drag(list.findViewById(R.id.lv_tourist_list), 50, 400);
        waitFor("the reload", () -> server.requests.size() > before && list.voiceAdapter.getCount() == 3);
    }

    @Test
    public void rowOpensTheMapOnThatSpotWithItsSheetAfterASecond() throws Exception {
        MapActivity map = map(2);
        // The row passed as 2 selects spot index 1.
        assertEquals(1, map.whichSelect);
        // One marker and one text label are placed per spot.
        assertEquals(3, map.mMarker.size());
        assertEquals(3, map.mTextMarks.size());
        // The sheet does not exist until the delayed show runs; pass(1000) lets that one-second
        // delay elapse.
        assertNull(map.detailShowPopWindow);
        pass(1000);
        assertTrue(map.detailShowPopWindow.isShowing());
        assertEquals("严复故居", text(map.detailShowPopWindow, R.id.detail_info_name));
        // This spot has no reservation link, so its button is hidden; the spot behind marker 2 has
        // no voice, so the voice button is hidden there.
        assertEquals(View.GONE, map.detailShowPopWindow.getContentView().findViewById(R.id.detail_reserve).getVisibility());

        map.onMarkerClick(map.mMarker.get(2));
        assertEquals("水榭戏台", text(map.detailShowPopWindow, R.id.detail_info_name));
        assertEquals(View.GONE, map.detailShowPopWindow.getContentView().findViewById(R.id.detail_voice).getVisibility());
    }

    private static String text(DetailShowPopWindow sheet, int id) {
        return ((android.widget.TextView) sheet.getContentView().findViewById(id)).getText().toString();
    }

    @Test
    public void sheetPlaysPausesResumesAndStopsTheVoice() throws Exception {
        // Registers the voice URL with ShadowMediaPlayer as 60000 ms long and prepared with no
        // delay. The shadowed MediaPlayer needs this to accept the data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://api.example/voice/1.mp3"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        MapActivity map = map(1);
        pass(1000);
        DetailShowPopWindow sheet = map.detailShowPopWindow;
        final View content = sheet.getContentView();
        // The play button's image loads asynchronously, and the clicks below are made only after
        // it is set.
        waitFor("the play image", () -> ((ImageView) content.findViewById(R.id.detail_voice_play)).getDrawable() != null);
        content.findViewById(R.id.detail_voice).performClick();
        assertEquals(View.VISIBLE, content.findViewById(R.id.voiceView).getVisibility());
        content.findViewById(R.id.detail_voice_play).performClick();
        // Gives the player 100 ms to prepare and start before its state is read.
        pass(100);
        // The player is a private field of the sheet, so it is read through reflection.
        Player player = ReflectionHelpers.getField(sheet, "player");
        MediaPlayer media = player.mediaPlayer;
        assertTrue(media.isPlaying());
        assertEquals(View.GONE, content.findViewById(R.id.detail_voice_progressBar).getVisibility());
        // Each further click on play toggles between pause and resume on the same MediaPlayer.
        content.findViewById(R.id.detail_voice_play).performClick();
        assertFalse(media.isPlaying());
        content.findViewById(R.id.detail_voice_play).performClick();
        assertTrue(media.isPlaying());
        // Cancel releases the player, which leaves the shadow in END, and switches the sheet back
        // to the detail view.
        content.findViewById(R.id.detail_voice_cancel).performClick();
        assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(media)).getState());
        assertEquals(View.VISIBLE, content.findViewById(R.id.detailView).getVisibility());
    }

    @Test
    public void sheetOpensTheStorePageAndTheRouteOnceLocated() throws Exception {
        MapActivity map = map(1);
        pass(1000);
        View content = map.detailShowPopWindow.getContentView();
        content.findViewById(R.id.detail_reserve).performClick();
        assertEquals("http://web.example/store/1", follow(webViewActivity.class).getIntent().getStringExtra("banner_url"));

        // Asking for a route before any location fix only gives a toast.
        map.getInfoWindow(map.mMarker.get(0)).findViewById(R.id.start_amap_app).performClick();
        assertEquals("请开启定位功能", lastToast());
        // After a fix at this position, a location marker exists. Clicking it keeps the sheet with
        // the same content view instead of opening another spot.
        fix(map, 26.0838, 119.2950);
        assertTrue(map.mLocMarker != null);
        map.onMarkerClick(map.mLocMarker);
        assertTrue(map.detailShowPopWindow.getContentView() == content);
        content.findViewById(R.id.detail_info).performClick();
        // The route starts at the fixed position and ends at spot 0, whose latitude is 26.0846.
        Intent route = follow(RouteActivity.class).getIntent();
        assertEquals(26.0838, route.getDoubleExtra("mStartLatitude", 0), 1e-9);
        assertEquals(26.0846, route.getDoubleExtra("mEndLatitude", 0), 1e-9);
        assertEquals("林觉民故居", route.getStringExtra("mEndPlace"));
    }
}
