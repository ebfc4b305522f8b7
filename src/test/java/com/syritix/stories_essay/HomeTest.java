/*
 * Checks the app's first-start database work, through the home screen and through StoryDbHelper
 * directly. The first test starts MainActivity and checks the copied file, the stored "copied"
 * flag and the category rows that the loaded list binds. The second test calls initDatabase
 * repeatedly. Before each call it changes one condition: the flag, the dbversion row, or a
 * truncated file. It then uses the favourite mark on essay 1 to tell a kept file from a fresh
 * copy.
 */
package com.syritix.stories_essay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.syritix.ielts.essays.R;
import com.syritix.stories_essay.db.StoryDbHelper;
import com.syritix.stories_essay.model.AppUtilsKt;
import com.syritix.stories_essay.model.Quote;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

public class HomeTest extends AppTestSupport {

    @Test
    public void firstStartCopiesTheDatabaseAndListsCategories() throws Exception {
        MainActivity activity = startMain().get();

        // The bundled database is expected under the app's data directory in databases/essays.db,
        // and isDbExist records that the copy finished.
        assertTrue(new File(activity.getApplicationInfo().dataDir, "databases/essays.db").exists());
        assertTrue(AppUtilsKt.isDbExist(activity));
        // Three categories are expected. Row 0 is Education with a count text of "3", and row 2 is
        // Technology, so the order is fixed by the query.
        assertEquals(3, activity.getRecyclerView().getAdapter().getItemCount());
        View first = row(activity.getRecyclerView(), 0);
        assertEquals("Education", text(first, ViewIds.Id.author_category));
        assertEquals("3", text(first, ViewIds.Id.count));
        assertEquals("Technology", text(row(activity.getRecyclerView(), 2), ViewIds.Id.author_category));
        assertNotNull(activity.getSupportActionBar());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.index_view_linear).getVisibility());
    }

    /**
     * A marker for the tests below: the bundled copy has essay 1 unmarked, so a mark that survives
     * initDatabase proves the file was kept and a missing mark proves it was copied again.
     */
    private static void markFirstEssay(StoryDbHelper helper) {
        Quote essay = helper.getStoryById(1);
        essay.setFavorite(1);
        helper.updateFavourite(essay);
    }

    @Test
    public void initDatabaseKeepsACompleteCopyAndCopiesAgainOtherwise() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StoryDbHelper helper = AppUtilsKt.getDbHelper(app);
        helper.initDatabase();
        assertTrue(AppUtilsKt.isDbExist(app));
        markFirstEssay(helper);

        // With the flag set and dbversion unchanged, a second call must keep the existing file.
        helper.initDatabase();
        assertTrue("version 1 with the flag set is kept", helper.getStoryById(1).isFavorite());

        // Clearing the flag alone forces a fresh copy even though the file is whole, and the copy
        // sets the flag again.
        AppUtilsKt.saveDbExist(app, false);
        helper.initDatabase();
        assertFalse("a copy without the flag is replaced", helper.getStoryById(1).isFavorite());
        assertTrue(AppUtilsKt.isDbExist(app));

        markFirstEssay(helper);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Setting dbversion to 0 makes the stored version older, so initDatabase copies again even
        // though the flag is still set.
        db.execSQL("UPDATE dbversion SET id = ?", new Object[]{0});
        db.close();
        helper.initDatabase();
        assertFalse("an older dbversion is replaced", helper.getStoryById(1).isFavorite());

        // Only the first 1024 bytes of the asset are written over the file, with the flag cleared,
        // as if a copy stopped part way; the full copy restored afterwards answers the empty
        // column and value query with six rows.
        byte[] firstKilobyte = new byte[1024];
        app.getAssets().open("databases/essays.db").read(firstKilobyte);
        AppUtilsKt.saveDbExist(app, false);
        try (FileOutputStream partial = new FileOutputStream(new File(app.getApplicationInfo().dataDir, "databases/essays.db"))) {
            partial.write(firstKilobyte);
        }
        helper.initDatabase();
        assertEquals("an interrupted copy is replaced", 6, helper.getStoriesByColumn("", "").size());
    }
}
