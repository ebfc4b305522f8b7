package com.syritix.stories_essay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.syritix.stories_essay.db.StoryDbHelper;
import com.syritix.stories_essay.model.AppUtilsKt;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Starts the app as its manifest does and waits for its loaders, which run on real threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    @Before
    public void resetSingletons() throws Exception {
        // The app keeps these in statics, which outlive one test's application.
        setStatic(StoryDbHelper.class, "instance", null);
        setStatic(AppUtilsKt.class, "dbHelper", null);
        setStatic(FirebaseRemoteConfig.class, "instance", null);
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets {@code millis} of the main thread's clock pass, running what falls due. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(10);
        }
    }

    /** MainActivity through first-start setup and the home list. */
    public static ActivityController<MainActivity> startMain() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        idleUntil(() -> activity.getRecyclerView().getAdapter() != null
                && activity.findViewById(com.syritix.ielts.essays.R.id.progressBar).getVisibility() == View.GONE);
        return controller;
    }

    /** Binds row {@code position} of a list the way the RecyclerView does. */
    @SuppressWarnings("unchecked")
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static android.view.MenuItem navItem(MainActivity main, int id) {
        return ((android.support.design.widget.NavigationView) main.findViewById(ViewIds.Id.nav_view)).getMenu().findItem(id);
    }

    /** Starts the activity that {@code from} asked for. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup();
    }
}
