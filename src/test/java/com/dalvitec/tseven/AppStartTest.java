/*
 * End-to-end start-up test under Robolectric with native graphics: it resolves the launcher
 * activity from the manifest, checks that it is the splash, waits for it to finish and hand over
 * to the tab screen, then waits for the home tab's weather text and first banner image before
 * drawing the whole window to a PNG. The fixed screen qualifiers keep the layout the same on every
 * run.
 */
package com.dalvitec.tseven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the manifest's launcher, splash to tabs to the home screen, saved as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest extends AppTestBase {

    @Test
    public void startsAtTheLauncherAndReachesTheHomeScreen() throws Exception {
        // Uses the package manager's launch intent rather than naming the activity, so the test
        // follows whatever the manifest declares.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        assertTrue(splash instanceof LoadingActivity);
        // The splash finishing is taken as the sign that it has started the tab screen.
        waitFor("the splash to open the tabs", () -> splash.isFinishing());
        final MainTabActivity tabs = follow(MainTabActivity.class);
        // The home screen is a child activity held by the tab activity's LocalActivityManager
        // under the HOME id.
        final MainActivity home = (MainActivity) tabs.getLocalActivityManager().getActivity(MainTabActivity.HOME);
        waitFor("the weather", () -> ((TextView) home.weatherView).getText().toString().contains("18℃"));
        // Exact text: the condition on one line, then the temperature range on the next.
        assertEquals("多云\n18℃~24℃", home.weatherView.getText().toString());
        final android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) home.mContentBanner.getChildAt(0);
        // Waits until the pager has a page whose ImageView holds a Glide bitmap drawable, so the
        // captured screen shows the loaded banner.
        waitFor("the first banner's image", () -> pages.getChildCount() > 0 && ((android.widget.ImageView) pages.getChildAt(0))
                .getDrawable() instanceof com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable);

        View root = tabs.getWindow().getDecorView();
        // The bitmap is sized to the decor view, which has been laid out by this point.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A non-empty file shows the PNG was written.
        assertTrue(png.length() > 0);
    }
}
