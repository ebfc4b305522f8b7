/*
 * Checks what MainActivity does with remote config values and with the version numbers saved in
 * prefs. startWith creates the activity and only then sets FirebaseRemoteConfig defaults, before
 * start and resume, so those values are what the start's setup reads. resetSingletons clears the
 * config instance between tests. The tests cover the update dialogs 103 and 114, the short URL,
 * retrying setup when the network returns, and two private interstitial flags on MyApplication
 * that are read by reflection.
 */
package com.syritix.stories_essay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.syritix.ielts.essays.R;
import com.syritix.stories_essay.model.AppUtilsKt;
import com.syritix.stories_essay.viewpager.ActivityViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class RemoteConfigTest extends AppTestSupport {

    /** A start whose fetch brings these values; savedVersion stands for earlier starts (0: none). */
    private static ActivityController<MainActivity> startWith(int savedVersion, boolean force, int version) {
        // A savedVersion of 0 writes nothing, as on a first start.
        if (savedVersion > 0) AppUtilsKt.saveVersion(RuntimeEnvironment.getApplication(), savedVersion);
        // Only create runs before the defaults are set, so onStart and onResume see these values.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        Map<String, Object> values = new HashMap<>();
        values.put("fcupdate", force);
        values.put("fcupdate_version", version);
        values.put("short_url", "https://short.example/e2");
        FirebaseRemoteConfig.getInstance().setDefaults(values);
        controller.start().resume().visible();
        idle();
        return controller;
    }

    /**
     * True when any registered receiver is MainActivity's ConnectivityReceiver.
     */
    private static boolean receiverRegistered() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof MainActivity.ConnectivityReceiver) return true;
        }
        return false;
    }

    /**
     * Reads the private boolean field by reflection from the running application instance.
     */
    private static boolean adFlag(String name) throws Exception {
        Field field = MyApplication.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getBoolean(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startSavesTheDefaultsAndTheFetchedShortUrl() throws Exception {
        MainActivity main = startMain().get();
        // A plain start sets no force flag and leaves remote and saved versions at 1, with no
        // short_url yet.
        assertFalse(AppUtilsKt.isForceUpdate(main));
        assertEquals(1, AppUtilsKt.getRemoteVersion(main));
        assertEquals(1, AppUtilsKt.getSavedVersion(main));
        assertEquals("no short_url by default", AppUtilsKt.getStoreUrl(), AppUtilsKt.getShortUrl(main));

        MainActivity next = startWith(1, false, 1).get();

        // A fetched short_url is saved, and equal versions bring no dialog.
        assertEquals("https://short.example/e2", AppUtilsKt.getShortUrl(next));
        assertEquals(0, NavigationTest.dialogId(next));
    }

    @Test
    public void forcedNewerVersionBlocksWithDialog103() throws Exception {
        // Forced with remote 3 above saved 1, the start blocks with dialog 103, which cannot be
        // cancelled.
        MainActivity main = startWith(1, true, 3).get();
        assertEquals(103, NavigationTest.dialogId(main));
        assertFalse(NavigationTest.dialog(main).isCancelable());
        assertTrue(AppUtilsKt.isForceUpdate(main));
        assertEquals(3, AppUtilsKt.getRemoteVersion(main));

        // Yes opens the store and finishes the activity.
        NavigationTest.yes(main);
        assertEquals("market://details?id=com.example.ielts.essays", NavigationTest.nextStarted(main).getDataString());
        assertTrue(main.isFinishing());

        // The force flag stays stored, so a fresh start shows 103 again without loading content.
        // The sleep gives work on real threads time to begin before the test checks that no loader
        // runs.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        Thread.sleep(300);
        idle();
        assertEquals(103, NavigationTest.dialogId(next));
        assertNull("content is not loaded", next.getRecyclerView().getAdapter());
        assertFalse(next.getSupportLoaderManager().hasRunningLoaders());
    }

    @Test
    public void newerVersionWithoutForceOffersDialog114OnTheNextStart() throws Exception {
        // Without force, the newer version brings no dialog on the fetching start.
        assertEquals(0, NavigationTest.dialogId(startWith(1, false, 3).get()));

        // The stored remote version 3 makes the next start offer dialog 114, while the force flag
        // stays false.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(3, AppUtilsKt.getRemoteVersion(main));
        assertEquals(114, NavigationTest.dialogId(main));
        assertFalse(AppUtilsKt.isForceUpdate(main));

        NavigationTest.yes(main);
        assertEquals("market://details?id=com.example.ielts.essays", NavigationTest.nextStarted(main).getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void forcedSameVersionClearsTheFlag() throws Exception {
        // Forced but equal to the saved version: no dialog, and the force flag is cleared.
        MainActivity main = startWith(1, true, 1).get();
        assertEquals(0, NavigationTest.dialogId(main));
        assertFalse(AppUtilsKt.isForceUpdate(main));
    }

    @Test
    public void saveShortUrlIgnoresAnEmptyValue() throws Exception {
        MainActivity main = startMain().get();
        AppUtilsKt.saveShortUrl(main, "https://short.example/e3");
        // Neither an empty string nor null replaces a saved short URL.
        AppUtilsKt.saveShortUrl(main, "");
        AppUtilsKt.saveShortUrl(main, null);
        assertEquals("https://short.example/e3", AppUtilsKt.getShortUrl(main));
    }

    @Test
    public void failedFetchWaitsForTheNetworkAndRunsAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, setup registers ConnectivityReceiver and hides the banner ad view.
        NavigationTest.offline();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertTrue(receiverRegistered());
        assertEquals(View.GONE, controller.get().findViewById(R.id.ad_view).getVisibility());

        // 7 marks the stored remote version, so a rerun of setup is seen when it is reset to 1.
        AppUtilsKt.saveRemoteVersion(app, 7);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(manager).setActiveNetworkInfo(wifi);
        // A connectivity broadcast with wifi up makes setup run again.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("setup ran again", 1, AppUtilsKt.getRemoteVersion(app));

        // After pause and resume with the network up, the receiver is no longer registered.
        controller.pause().resume();
        assertFalse(receiverRegistered());
    }

    @Test
    public void interstitialLoadsAtStartAndShowsOnNavigation() throws Exception {
        MainActivity main = startMain().get();
        // The interstitial is loaded at start and not yet closed.
        assertTrue(adFlag("adLoaded"));
        assertFalse(adFlag("adClosed"));

        // Opening the favourites screen shows the interstitial, which sets adClosed, and that
        // screen shows its banner.
        ActivityViewPager favourites = Robolectric.buildActivity(ActivityViewPager.class,
                ActivityViewPager.Companion.createIntent(main, 10, "Favorite")).setup().get();

        assertTrue("shown on the way in", adFlag("adClosed"));
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.ad_view).getVisibility());
    }
}
