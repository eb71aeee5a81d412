/*
 * Covers the tourist guide's tiles, the category list, a point's detail, the nearby map and the
 * driving route with its step list. Device locations are handed in through fix, and route results
 * are fed straight to onDriveRouteSearched with the result built by found(). Most checks follow
 * the intents each screen starts, so each one is consumed by follow or getNextStartedActivity
 * before the next click. The nearby map's markers are read from its private mMarker list by
 * reflection.
 */
package com.dalvitec.tseven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.dalvitec.tseven.map.DriveRouteDetailActivity;
import com.dalvitec.tseven.map.NearByActivity;
import com.dalvitec.tseven.map.RouteActivity;
import com.dalvitec.tseven.model.ClassifyDao;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Tourist guide, category list, point detail, nearby map and driving routes. */
@RunWith(RobolectricTestRunner.class)
public class TouristGuideTest extends AppTestBase {

    /**
     * A category list intent for the given type code, with fixed coordinates and a fixed title.
     */
    private Intent category(String type) {
        Intent intent = new Intent(app, TouristPlayListActivity.class);
        intent.putExtra("urlstyle", type);
        intent.putExtra("urllat", 26.0835);
        intent.putExtra("urllon", 119.2948);
        intent.putExtra("title", "住宿");
        return intent;
    }

    @Test
    public void tilesAskForLocationThenOpenTheirCategory() throws Exception {
        final TouristPlayActivity guide = start(TouristPlayActivity.class, new Intent(app, TouristPlayActivity.class));
        // Before any fix, a tile only asks for location and starts nothing.
        guide.findViewById(R.id.tourist_main_hotel).performClick();
        assertEquals("请开启定位功能", lastToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        fix(guide, 26.0835, 119.2948);
        // Tiles, codes and titles are matched by index: each tile starts the list with its own
        // type code and title.
        int[] tiles = {R.id.tourist_main_hotel, R.id.tourist_main_shopping, R.id.tourist_main_food, R.id.tourist_main_Culture,
                R.id.tourist_main_touristCenter, R.id.tourist_main_wc, R.id.tourist_main_relex, R.id.tourist_main_p};
        List<String> codes = Arrays.asList("11", "12", "13", "14", "21", "22", "23", "24");
        List<String> titles = Arrays.asList("住宿", "购物", "餐饮", "文化", "游客中心", "公厕", "休闲区", "停车场");
        for (int i = 0; i < tiles.length; i++) {
            guide.findViewById(tiles[i]).performClick();
            // Reading the started intent consumes it, so the next tile's intent is read fresh.
            Intent list = shadowOf(app).getNextStartedActivity();
            assertEquals(TouristPlayListActivity.class.getName(), list.getComponent().getClassName());
            assertEquals(codes.get(i), list.getStringExtra("urlstyle"));
            assertEquals(titles.get(i), list.getStringExtra("title"));
        }
        // The guide shows a dialog while it loads; the traffic tile is pressed only after the
        // latest dialog has closed.
        waitFor("the centre", () -> !ShadowDialog.getLatestDialog().isShowing());
        guide.findViewById(R.id.tourist_main_traffic).performClick();
        Intent route = follow(RouteActivity.class).getIntent();
        // The route ends at the device fix, 26.0835, and starts at a different point, 26.0838.
        assertEquals(26.0838, route.getDoubleExtra("mStartLatitude", 0), 1e-9);
        assertEquals(26.0835, route.getDoubleExtra("mEndLatitude", 0), 1e-9);
        assertEquals("三坊七巷", route.getStringExtra("mEndPlace"));
    }

    @Test
    public void listShowsTheCategorysPointsAndOpensTheirDetail() throws Exception {
        final TouristPlayListActivity list = start(TouristPlayListActivity.class, category("11"));
        final ListView rows = (ListView) list.findViewById(R.id.lv_tourist_list);
        // Type 11 lists three rows, the title bar's middle child shows the intent's title, and the
        // request path carries the type and both coordinates.
        waitFor("the points", () -> rows.getAdapter().getCount() == 3);
        assertEquals("住宿", ((TextView) list.titleBar.getChildAt(1)).getText().toString());
        assertTrue(server.requests.contains("GET /wap.php?s=/Coordinate/getpoint/type/11/latitude/26.0835/longitude/119.2948.html"));
        // Row position 1 opens the point the map also marks first, while the list counts 3 rows
        // against the map's 2 markers.
        rows.performItemClick(rows, 1, 1);
        TouristPlayDetailActivity detail = follow(TouristPlayDetailActivity.class);
        assertEquals("坊巷客栈", ((ClassifyDao) detail.getIntent().getSerializableExtra("classify")).getTitle());
        assertEquals("光禄坊内，步行到南后街两分钟", ((TextView) detail.findViewById(R.id.tourist_detail_txt)).getText().toString());
        // The detail's route button starts the route from 26.0831 and ends it at the point's
        // longitude.
        detail.findViewById(R.id.tourist_detail_btn).performClick();
        Intent route = follow(RouteActivity.class).getIntent();
        assertEquals(26.0831, route.getDoubleExtra("mStartLatitude", 0), 1e-9);
        assertEquals(119.2948, route.getDoubleExtra("mEndlongitude", 0), 1e-9);
    }

    @Test
    public void mapButtonOpensTheNearbyMapWithAMarkerPerPointAndItsMenu() throws Exception {
        TouristPlayListActivity list = start(TouristPlayListActivity.class, category("11"));
        // The title bar's third child opens the nearby map for the same type code.
        list.titleBar.getChildAt(2).performClick();
        final NearByActivity nearBy = follow(NearByActivity.class);
        assertEquals("11", nearBy.getIntent().getStringExtra("urlstyle"));
        // The markers are added as the points load, so the test waits on this list.
        final List<Marker> markers = ReflectionHelpers.getField(nearBy, "mMarker");
        waitFor("the markers", () -> markers.size() == 2);
        assertEquals("坊巷客栈", markers.get(0).getTitle());
        // A marker click shows a popup window, and topWindow reads the one shown last.
        nearBy.onMarkerClick(markers.get(1));
        assertEquals("南街酒店", ((TextView) topWindow().findViewById(R.id.detail_info_name)).getText().toString());
        // Without a fix, asking for a route from the info window only shows a toast.
        nearBy.getInfoWindow(markers.get(1)).findViewById(R.id.start_amap_app).performClick();
        assertEquals("请开启定位功能", lastToast());
        fix(nearBy, 26.0835, 119.2948);
        nearBy.onMarkerClick(nearBy.mLocMarker);

        // On the map, the title bar's third child opens a menu popup of 5 entries.
        nearBy.titleBar.getChildAt(2).performClick();
        assertEquals(5, ((ListView) topWindow().findViewById(R.id.more_list)).getAdapter().getCount());

        // the info window names no end place: the route's detail falls back to "终点"
        nearBy.getInfoWindow(markers.get(1)).findViewById(R.id.start_amap_app).performClick();
        // With a fix, the same info window button now opens the route screen.
        RouteActivity route = follow(RouteActivity.class);
        // The result is handed with code 1000, as in the route test below.
        route.onDriveRouteSearched(found(), 1000);
        route.findViewById(R.id.route_summary).performClick();
        DriveRouteDetailActivity detail = follow(DriveRouteDetailActivity.class);
        assertEquals("终点：终点", ((TextView) detail.findViewById(R.id.zeroLine)).getText().toString());
    }

    /** What AMap's route search would hand: one path of one step. */
    private static DriveRouteResult found() {
        // One step of 600 m on a path of 2400 m taking 300 s, with a taxi cost of 23.8.
        DriveStep step = new DriveStep();
        step.setAction("左转");
        step.setInstruction("沿南后街向北行驶");
        step.setDistance(600);
        step.setPolyline(Arrays.asList(new LatLonPoint(26.0838, 119.2950), new LatLonPoint(26.0872, 119.2990)));
        DrivePath path = new DrivePath();
        path.setDistance(2400);
        path.setDuration(300);
        path.setSteps(Arrays.asList(step));
        DriveRouteResult result = new DriveRouteResult();
        result.setPaths(Arrays.asList(path));
        result.setTaxiCost(23.8f);
        return result;
    }

    @Test
    public void routeSaysWhenNoRouteIsFoundAndShowsAFoundOneWithItsSteps() throws Exception {
        Intent intent = new Intent(app, RouteActivity.class);
        intent.putExtra("mStartLatitude", 26.0838);
        intent.putExtra("mStartlongitude", 119.2950);
        intent.putExtra("mEndLatitude", 26.0872);
        intent.putExtra("mEndlongitude", 119.2990);
        intent.putExtra("mEndPlace", "南街酒店");
        final RouteActivity route = start(RouteActivity.class, intent);
        final TextView summary = (TextView) route.findViewById(R.id.route_summary);
        // AMap's route server can't be had: the search answers its error, then a run hands a result
        waitFor("the search's error", () -> summary.getText().toString().contains("1804"));

        route.onDriveRouteSearched(found(), 1000);
        // The summary turns 300 s into 5 minutes and 2400 m into 2.4 km.
        assertEquals("5分钟 | 2.4公里", summary.getText().toString());

        summary.performClick();
        DriveRouteDetailActivity detail = follow(DriveRouteDetailActivity.class);
        assertEquals("5分钟  |  2.4公里", ((TextView) detail.findViewById(R.id.firstline)).getText().toString());
        // A taxi cost of 23.8 reads as about 23 yuan, cut off rather than rounded.
        assertEquals("打车约23元", ((TextView) detail.findViewById(R.id.secondline)).getText().toString());
        ListView steps = (ListView) detail.findViewById(R.id.bus_segment_list);
        // The step list holds the one step plus an end row.
        assertEquals(2, steps.getAdapter().getCount());
        TextView first = (TextView) steps.getAdapter().getView(0, null, steps);
        // A step row reads its number, the action, the instruction and the distance in metres.
        assertEquals("1. 左转  沿南后街向北行驶  600米", first.getText().toString());
        assertEquals(0xFF333333, first.getCurrentTextColor());
        assertEquals("终点：南街酒店", ((TextView) steps.getAdapter().getView(1, null, steps)).getText().toString());
    }
}
