/*
 * Serves rows of the story table to content resolvers, read-only. A URI with one path segment
 * returns the row with that id. A search/<text> URI returns the id and title of rows whose title
 * contains the text. The bare authority returns null, and any other URI throws. Each lookup uses
 * the shared StoryDbHelper fetched in onCreate, so queries depend on that call having run first.
 * Insert, delete and update are accepted but change nothing.
 */
package com.syritix.stories_essay.db;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.syritix.stories_essay.model.AppUtilsKt;

public class QuoteContentProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.example.ielts.essays/");

    /**
     * Codes not registered here come back as NO_MATCH, which query sends to the
     * IllegalArgumentException branch.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * The three codes only need to differ from each other and from NO_MATCH, because query
     * compares them one by one.
     */
    private static final int FAVORITE = 10;
    private static final int QUOTE = 20;
    private static final int SEARCH = 50;

    private StoryDbHelper dbHelper;

    static {
        // An empty path maps the bare authority to FAVORITE, which query answers with a null
        // cursor instead of rows.
        URI_MATCHER.addURI("com.example.ielts.essays", "", FAVORITE);
        URI_MATCHER.addURI("com.example.ielts.essays", "/search/*", SEARCH);
        URI_MATCHER.addURI("com.example.ielts.essays", "/*", QUOTE);
    }

    @Override
    public boolean onCreate() {
        // getDbHelper creates or reuses the process-wide helper, and every query branch
        // dereferences dbHelper, so queries rely on this having run.
        dbHelper = AppUtilsKt.getDbHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int uriType = URI_MATCHER.match(uri);
        if (uriType == FAVORITE) {
            return null;
        } else if (uriType == QUOTE) {
            return getQuoteById(uri);
        } else if (uriType == SEARCH) {
            // getLastPathSegment decodes the segment, so percent-encoded characters are searched as
            // literal text.
            String s = uri.getLastPathSegment();
            return searchQuotes(s);
        } else {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * Opens a fresh read-only connection and returns id and title of every row whose title
     * contains s. No notification URI is set on this cursor, unlike getQuoteById.
     */
    private Cursor searchQuotes(String s) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        queryBuilder.setTables(StoryDbHelper.StoryColumns.TABLE_NAME);

        String[] selectASColumns = {StoryDbHelper.StoryColumns.COLUMN_ID, StoryDbHelper.StoryColumns.COLUMN_TITLE};
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        queryBuilder.appendWhere(StoryDbHelper.StoryColumns.COLUMN_TITLE + " like ");
        // appendWhereEscapeString wraps the text in quotes and doubles any single quote, so input
        // cannot end the literal, but % and _ typed by the user still act as LIKE wildcards; for s
        // = "cat" the clause becomes title like '%cat%'.
        queryBuilder.appendWhereEscapeString("%" + s + "%");

        return queryBuilder.query(database, selectASColumns, null, null, null, null, null);
    }


    @SuppressLint("Recycle")
    public Cursor getQuoteById(Uri uri) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        queryBuilder.setTables(StoryDbHelper.StoryColumns.TABLE_NAME);


        String[] selectASColumns;
        // The projection depends on the two helper flags. For example, isMultiApp true with
        // hasContent false gives id, title, favourite and category, and both false gives only id
        // and title.
        if (dbHelper.isMultiApp && dbHelper.hasContent)
            selectASColumns = new String[]{StoryDbHelper.StoryColumns.COLUMN_ID, StoryDbHelper.StoryColumns.COLUMN_TITLE, StoryDbHelper.StoryColumns.COLUMN_CONTENT, StoryDbHelper.StoryColumns.COLUMN_FAVOURITE, StoryDbHelper.StoryColumns.COLUMN_CATEGORY};

        else if (dbHelper.isMultiApp && !dbHelper.hasContent)
            selectASColumns = new String[]{StoryDbHelper.StoryColumns.COLUMN_ID, StoryDbHelper.StoryColumns.COLUMN_TITLE, StoryDbHelper.StoryColumns.COLUMN_FAVOURITE, StoryDbHelper.StoryColumns.COLUMN_CATEGORY};

        else if (!dbHelper.isMultiApp && dbHelper.hasContent)
            selectASColumns = new String[]{StoryDbHelper.StoryColumns.COLUMN_ID, StoryDbHelper.StoryColumns.COLUMN_TITLE, StoryDbHelper.StoryColumns.COLUMN_CONTENT, StoryDbHelper.StoryColumns.COLUMN_FAVOURITE};

        else selectASColumns = new String[]{StoryDbHelper.StoryColumns.COLUMN_ID, StoryDbHelper.StoryColumns.COLUMN_TITLE};

        SQLiteDatabase database = dbHelper.getReadableDatabase();
        queryBuilder.appendWhere(StoryDbHelper.StoryColumns.COLUMN_ID + "=");
        // The id is compared as a quoted text literal. String.valueOf turns a URI without a last
        // segment into the text "null", which is then matched like any other id.
        queryBuilder.appendWhereEscapeString(String.valueOf(uri.getLastPathSegment()));

        Cursor cursor = queryBuilder.query(database, selectASColumns, null, null, null, null, null);
        // Observers of the returned cursor are told to re-query whenever something notifies this
        // same URI through the resolver.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "";
    }

    /**
     * Writes through the provider have no effect: insert gives back no URI, and delete and update
     * report zero rows affected.
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }
}
