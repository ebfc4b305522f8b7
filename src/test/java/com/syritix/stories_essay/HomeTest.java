package com.syritix.stories_essay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.syritix.ielts.essays.R;
import com.syritix.stories_essay.model.AppUtilsKt;

import org.junit.Test;

import java.io.File;

public class HomeTest extends AppTestSupport {

    @Test
    public void firstStartCopiesTheDatabaseAndListsCategories() throws Exception {
        MainActivity activity = startMain().get();

        assertTrue(new File(activity.getApplicationInfo().dataDir, "databases/essays.db").exists());
        assertTrue(AppUtilsKt.isDbExist(activity));
        assertEquals(3, activity.getRecyclerView().getAdapter().getItemCount());
        View first = row(activity.getRecyclerView(), 0);
        assertEquals("Education", text(first, ViewIds.Id.author_category));
        assertEquals("3", text(first, ViewIds.Id.count));
        assertEquals("Technology", text(row(activity.getRecyclerView(), 2), ViewIds.Id.author_category));
        assertNotNull(activity.getSupportActionBar());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.index_view_linear).getVisibility());
    }
}
