/*
 * Exercises search: suggestions from the toolbar SearchView, submitting a query, the
 * ActivitySearch result screen, QuoteContentProvider and the SearchItem parcel. Suggestions go
 * through the provider, whose subclass here records every cursor so the test can check that each
 * was closed. A SearchItem, built from a one-row cursor or found by a search, travels under
 * "intent_extras" to ActivitySearch. That screen looks the essay up by id and reports through its
 * result code whether anything changed.
 */
package com.syritix.stories_essay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import com.syritix.ielts.essays.R;
import com.syritix.stories_essay.db.QuoteContentProvider;
import com.syritix.stories_essay.model.AppUtilsKt;
import com.syritix.stories_essay.search.ActivitySearch;
import com.syritix.stories_essay.search.SearchAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class SearchTest extends AppTestSupport {

    static SearchView searchView(MainActivity main) {
        Toolbar toolbar = main.findViewById(ViewIds.Id.toolbar);
        // The SearchView is the action view of the search item in the toolbar menu.
        return (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
    }

    private static SearchAdapter.SearchItem item(int id, String title) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "quote"});
        cursor.addRow(new Object[]{id, title});
        // A MatrixCursor starts before its first row, so it is moved onto the row that the
        // SearchItem constructor reads.
        cursor.moveToFirst();
        return new SearchAdapter.SearchItem(cursor);
    }

    private static ActivitySearch openResult(int id) throws Exception {
        // The database copy must exist before the result screen looks the essay up by the item's
        // id.
        AppUtilsKt.getDbHelper(RuntimeEnvironment.getApplication()).initDatabase();
        Intent intent = ActivitySearch.Factory.createIntent(RuntimeEnvironment.getApplication(), item(id, "any"));
        return Robolectric.buildActivity(ActivitySearch.class, intent).setup().get();
    }

    /** The app's provider, keeping each cursor it hands out. */
    public static class RecordingProvider extends QuoteContentProvider {
        /**
         * Cursors in query order, kept open or closed as the caller left them.
         */
        final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    @Test
    public void typingShowsMatchingTitlesAndATapOpensTheEssay() throws Exception {
        MainActivity main = startMain().get();
        SearchView search = searchView(main);
        // Registers the recording provider under the app's authority so suggestion queries reach
        // it.
        RecordingProvider provider = Robolectric.buildContentProvider(RecordingProvider.class)
                .create("com.example.ielts.essays").get();

        search.setQuery("online", false);

        SearchAdapter adapter = (SearchAdapter) search.getSuggestionsAdapter();
        // "online" matches one title; the row is built with getView as the dropdown would build
        // it.
        assertEquals(1, adapter.getCount());
        View row = adapter.getView(0, null, new FrameLayout(main));
        assertEquals("Online learning versus classroom teaching", text(row, ViewIds.Id.wordTitle));

        search.setQuery("in", false);
        assertEquals(3, adapter.getCount());
        search.setQuery("zzz", false);
        // Three queries, one per setQuery. Every recorded cursor, including the latest, must be
        // closed by now.
        assertEquals(3, provider.cursors.size());
        for (Cursor cursor : provider.cursors) assertTrue("query cursor closed", cursor.isClosed());

        // The row from the "online" query opens ActivitySearch for essay 2.
        row.findViewById(ViewIds.Id.wordTitle).performClick();
        ActivitySearch result = follow(main, ActivitySearch.class).get();
        assertEquals(2, result.getQuote().getId());
    }

    @Test
    public void submitOpensTheOnlyMatchAndOtherwiseKeepsTheDefault() throws Exception {
        MainActivity main = startMain().get();
        SearchView search = searchView(main);

        // A submit starts nothing when several essays or none match.
        search.setQuery("e", true);
        assertNull("several matches", shadowOf(main).getNextStartedActivity());
        search.setQuery("no such essay", true);
        assertNull("no match", shadowOf(main).getNextStartedActivity());

        // A single match, "plastic", opens ActivitySearch with that essay's item, id 5.
        search.setQuery("plastic", true);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySearch.class.getName(), intent.getComponent().getClassName());
        SearchAdapter.SearchItem item = intent.getParcelableExtra("intent_extras");
        assertEquals(5, item.getId());
    }

    @Test
    public void resultScreenShowsSpeaksMarksAndShares() throws Exception {
        ActivitySearch result = openResult(4);

        String content = text(result.getWindow().getDecorView(), ViewIds.Id.content);
        assertTrue(content.startsWith("Many people think that only governments"));
        // The result screen shows the content and hides title_text.
        assertEquals(View.GONE, result.findViewById(ViewIds.Id.title_text).getVisibility());

        result.findViewById(ViewIds.Id.fabSpeak).performClick();
        // Speak reads the shown content.
        assertEquals(content.trim(), shadowOf(result.getTextToSpeech()).getLastSpokenText().trim());

        // The heart stores the mark on essay 4.
        result.findViewById(ViewIds.Id.fabHeart).performClick();
        assertTrue(AppUtilsKt.getDbHelper(result).getStoryById(4).isFavorite());

        shadowOf(result).clickMenuItem(R.id.action_share);
        Intent send = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(result.getString(R.string.share_quote, "Climate change and individual action") + AppUtilsKt.getStoreUrl(),
                send.getStringExtra(Intent.EXTRA_TEXT));

        // Because the essay was marked, back finishes with RESULT_OK and shuts speech down.
        result.onBackPressed();
        assertTrue(result.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
        assertTrue(shadowOf(result.getTextToSpeech()).isShutdown());
    }

    @Test
    public void resultScreenClosesUnchangedOrForAMissingEssay() throws Exception {
        ActivitySearch unchanged = openResult(1);
        unchanged.onBackPressed();
        // With nothing changed, back gives RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unchanged).getResultCode());

        // No essay has id 99, so the screen finishes during setup.
        ActivitySearch missing = openResult(99);
        assertTrue(missing.isFinishing());
    }

    @Test
    public void providerAnswersByIdAndRefusesUnknownUris() throws Exception {
        AppUtilsKt.getDbHelper(RuntimeEnvironment.getApplication()).initDatabase();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri essay = Uri.withAppendedPath(QuoteContentProvider.CONTENT_URI, "3");

        // An id appended to CONTENT_URI returns one row: column 0 is the id, column 1 the title,
        // plus a category column.
        Cursor cursor = resolver.query(essay, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(1, cursor.getCount());
        assertEquals(3, cursor.getInt(0));
        assertEquals("Is homework useful for children?", cursor.getString(1));
        assertEquals("Education", cursor.getString(cursor.getColumnIndex("category")));
        cursor.close();

        try {
            // A path the provider does not know raises IllegalArgumentException.
            resolver.query(Uri.parse("content://com.example.ielts.essays/a/b/c"), null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }

        ContentValues values = new ContentValues();
        values.put("title", "changed");
        // Insert returns null and update and delete change nothing, as the unchanged title
        // confirms.
        assertNull(resolver.insert(essay, values));
        assertEquals(0, resolver.update(essay, values, null, null));
        assertEquals(0, resolver.delete(essay, null, null));
        assertEquals("Is homework useful for children?",
                AppUtilsKt.getDbHelper(RuntimeEnvironment.getApplication()).getStoryById(3).getQuote());
    }

    @Test
    public void searchItemSurvivesAParcel() {
        Parcel parcel = Parcel.obtain();
        item(6, "Do smartphones make us less social?").writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        // The id survives the round trip through CREATOR.
        SearchAdapter.SearchItem copy = (SearchAdapter.SearchItem) SearchAdapter.SearchItem.CREATOR.createFromParcel(parcel);

        assertEquals(6, copy.getId());
        Parcel again = Parcel.obtain();
        copy.writeToParcel(again, 0);
        again.setDataPosition(0);
        // The title is the first string written, so readString from position 0 returns it.
        assertEquals("Do smartphones make us less social?", again.readString());
    }
}
