package com.dalvitec.tseven;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;


import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.dalvitec.tseven.service.RemoteService;

import java.lang.reflect.Proxy;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ReplacementServer;

/**
 * Runs the app as the host does: the replacement server listening, the real RemoteService's binder
 * handed to every bindService, and the main looper driven until what a test waits for happens.
 */
public abstract class AppTestBase {
    protected Application app;
    protected ReplacementServer server;

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = ReplacementServer.start();
        server.reset();
        // TabActivity's pages launch through ActivityThread, whose SDK-sandbox check Robolectric doesn't serve
        final FeatureFlags flags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
        if (!Proxy.isProxyClass(flags.getClass())) {
            ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", Proxy.newProxyInstance(
                    FeatureFlags.class.getClassLoader(), new Class<?>[]{FeatureFlags.class},
                    (proxy, method, args) -> method.getName().equals("sandboxActivitySdkBasedContext")
                            ? Boolean.FALSE : method.invoke(flags, args)));
        }
        // the user has granted what the app asks for
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.INTERNET, Manifest.permission.ACCESS_COARSE_LOCATION);
        RemoteService service = Robolectric.setupService(RemoteService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RemoteService.class),
                service.onBind(new Intent(app, RemoteService.class)));
    }

    /** Drives the main looper (and so loopj's replies) until the condition holds, at most 10 s. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Opens the activity that the app asked to start last, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Class<T> expected) {
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to be started, got " + next);
        }
        return start(expected, next);
    }

    /** Drives the main looper's clock forward, as time passing on a device. */
    protected static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    protected static String lastToast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** The dialog of that kind shown last, or null. */
    protected static <T extends android.app.Dialog> T shown(Class<T> kind) {
        java.util.List<android.app.Dialog> dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (kind.isInstance(dialogs.get(i))) {
                return kind.cast(dialogs.get(i));
            }
        }
        return null;
    }

    protected static android.app.AlertDialog lastAlert() {
        return (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** Clicks a view as a user does and lets the app's click animation end. */
    protected static void tap(android.view.View view) {
        view.performClick();
        pass(600);
    }

    /** The root view of the window shown last, such as a popup. */
    protected static android.view.View topWindow() {
        java.util.List<android.view.View> views = ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
        return views.get(views.size() - 1);
    }

    /** A device fix, as AMap's location client would hand it. */
    protected static void fix(AMapLocationListener listener, double lat, double lng) {
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setErrorCode(0);
        listener.onLocationChanged(location);
    }
}
