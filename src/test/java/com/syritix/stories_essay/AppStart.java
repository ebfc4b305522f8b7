package com.syritix.stories_essay;

import android.view.View;

import org.junit.Test;

/**
 * The README's start command: the app in Robolectric from its manifest (MyApplication, then the
 * launcher MainActivity), through first-start setup and the home list, printing each category row
 * that the screen lists. Not one of the tests (surefire runs only *Test classes).
 */
public class AppStart extends AppTestSupport {

    @Test
    public void start() throws Exception {
        MainActivity activity = startMain().get();
        int rows = activity.getRecyclerView().getAdapter().getItemCount();
        System.out.println(activity.getTitle() + ": " + rows + " categories");
        for (int i = 0; i < rows; i++) {
            View row = row(activity.getRecyclerView(), i);
            System.out.println(text(row, ViewIds.Id.author_category) + "\t" + text(row, ViewIds.Id.count));
        }
    }
}
