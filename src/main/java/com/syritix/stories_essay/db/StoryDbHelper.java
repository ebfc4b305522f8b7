/*
 * Manages one prebuilt SQLite file copied from the app's assets and reads and writes it with raw
 * SQL. getInstance creates a single helper, picking the story table name from the build before
 * construction. initDatabase must run before any query: it keeps the file only when a preference
 * flag and the file's dbversion row agree, and otherwise deletes it and copies it again, setting
 * the flag only once the copy has finished. Each query method opens its own connection through the
 * overridden getters, reads rows into Quote objects and closes the connection. Its isMultiApp and
 * hasContent flags choose the columns QuoteContentProvider returns.
 */
package com.syritix.stories_essay.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.syritix.ielts.essays.BuildConfig;
import com.syritix.stories_essay.HomeAsyncLoader;
import com.syritix.stories_essay.model.AppUtilsKt;
import com.syritix.stories_essay.model.Quote;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StoryDbHelper extends SQLiteOpenHelper {

    /**
     * The single helper for the process, created lazily by getInstance.
     */
    private static StoryDbHelper instance;
    /**
     * Absolute path of the copied file. The existence check, copy, delete and both database
     * getters all use it directly rather than the file handling of SQLiteOpenHelper.
     */
    private String dbPath;
    private final Context appContext;
    private final boolean copyOnOpen;
    private final boolean readOnlyMode;
    private final boolean strictMode;

    /**
     * Set from AppUtilsKt.isKnownPackage in the constructor and read by QuoteContentProvider to
     * decide whether the category column is returned.
     */
    public boolean isMultiApp;
    /**
     * Static and mutable: getInstance overwrites it before the first helper exists, and the query
     * methods here concatenate its current value into their SQL.
     */
    public static String tableName = "stories";
    public boolean hasContent;

    public static class StoryColumns {
        /**
         * These constants copy tableName once, when StoryColumns is first used. If that happens
         * before getInstance has run, they keep "stories"; for the essays build, columns would
         * then read stories.id while getStoryById queries the essays table.
         */
        public static final String TABLE_NAME = tableName;
        public static final String COLUMN_ID = TABLE_NAME + ".id";
        public static final String COLUMN_TITLE = TABLE_NAME + ".title";
        public static final String COLUMN_CONTENT = TABLE_NAME + ".content";
        public static final String COLUMN_FAVOURITE = TABLE_NAME + ".favourite";
        public static final String COLUMN_CATEGORY = TABLE_NAME + ".category";
    }

    private String createTableSql = "CREATE TABLE IF NOT EXISTS category( id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, category\tTEXT, count INTEGER );";

    public static StoryDbHelper getInstance(Context context) {
        if (instance == null) {
            // String literals are interned, so every caller synchronizes on the same lock object
            // and only one helper is built.
            synchronized ("DBHelper") {
                if (instance == null) {
                    // The table name must be set before the constructor and before StoryColumns is
                    // first used, for the reason given at the StoryColumns constants.
                    tableName = getTableName();
                    instance = new StoryDbHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private StoryDbHelper(Context context) {
        // The name and version go to SQLiteOpenHelper, but both getters are overridden to open
        // dbPath without calling super, so the helper's own create and upgrade path is not run by
        // them.
        super(context, "essays.db", null, 1);
        this.copyOnOpen = false;
        this.readOnlyMode = false;
        this.strictMode = false;
        this.appContext = context;
        this.dbPath = context.getApplicationInfo().dataDir + "/databases/essays.db";
        isMultiApp = AppUtilsKt.isKnownPackage();
    }

    public static String getTableName() {
        if (BuildConfig.APPLICATION_ID.equals("com.example.ielts.essays")) return "essays";
        return "stories";
    }

    /**
     * The dbExist flag is saved only after copyDatabaseFromAssets returns. An IOException skips
     * the save, so the flag stays false and the next initDatabase copies again.
     */
    private void prepareDatabase() throws IOException {
        copyDatabaseFromAssets();
        AppUtilsKt.logDebug("DBHelper", "preparing setup complete + authors");
        AppUtilsKt.saveDbExist(appContext, true);
    }

    // Check whether the database exist and return true or false
    private boolean checkDatabaseExists() {
        AppUtilsKt.logDebug("DBHelper", "checkDataBase");
        try {
            File dbFile = new File(dbPath);
            return dbFile.exists();
        } catch (Exception e) {
            // Any exception from the path check is logged and treated as a missing file, so
            // initDatabase goes on to copy.
            AppUtilsKt.logDebug("DBHelper", e.getMessage());
            AppUtilsKt.logException(e, "DBHelper", "checkDataBase " + e.getMessage());
        }

        return false;
    }

    /**
     * Creates the databases folder when missing. Any existing file is overwritten, copying 1 KB at
     * a time until read returns 0 or -1.
     */
    private void copyDatabaseFromAssets() throws IOException {
        AppUtilsKt.logDebug("DBHelper", "copyDataBase to location " + dbPath);

        // On a fresh install the databases folder may not exist yet, and the FileOutputStream
        // below would fail without it.
        new File(dbPath).getParentFile().mkdirs();
        // Opening the output truncates any existing file before the asset is opened. If opening
        // the asset then fails, an empty file is left with the flag still false, and the next
        // initDatabase deletes it and copies again.
        OutputStream os = new FileOutputStream(dbPath);
        byte[] buffer = new byte[1024];
        int length;
        InputStream is = appContext.getAssets().open("databases/essays.db");
        while ((length = is.read(buffer)) > 0)
            os.write(buffer, 0, length);

        is.close();
        os.flush();
        os.close();
    }

    /**
     * Reads the id of the first row in the dbversion table over its own read-only connection,
     * which it closes. An empty table makes getInt throw, and a missing table makes rawQuery
     * throw. Both propagate out of initDatabase.
     */
    private int getDbVersion() {
        int dbVersion;
        SQLiteDatabase openDatabase = getReadableDatabase();
        Cursor cursor = openDatabase.rawQuery("SELECT id FROM dbversion", null);
        cursor.moveToFirst();
        dbVersion = cursor.getInt(0);
        cursor.close();
        openDatabase.close();
        return dbVersion;
    }

    /**
     * Removes only the file at dbPath, and does nothing when it is absent.
     */
    private void deleteDatabase() {
        File file = new File(dbPath);
        if (file.exists()) {
            file.delete();
            AppUtilsKt.logDebug("DBHelper", "Database deleted.");
        }
    }


    @SuppressLint("Recycle")
    @Nullable
    public Quote getStoryById(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + tableName + "  WHERE id = '" + id + "'";
        Cursor c = db.rawQuery(query, null);
        Quote quote = null;
        if (c != null && c.moveToFirst() && c.getCount() > 0) {
            do {
                quote = new Quote(c, tableName);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return quote;
    }

    /**
     * Returns the rows whose column equals value, with value bound as a ? argument. An empty
     * column or value drops the filter and returns every row. Column is pasted into the SQL, so it
     * must be a real column name. On any exception the error goes to Crashlytics and the rows read
     * so far are returned, which may be none.
     */
    public ArrayList<Quote> getStoriesByColumn(String column, String value) {
        AppUtilsKt.logDebug("DBHelper", "getStory_Essay");
        ArrayList<Quote> quotes = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "SELECT * FROM " + tableName + " where " + column + " = ? ";
            String[] args = {value};
            if (TextUtils.isEmpty(column) || TextUtils.isEmpty(value)) {
                query = "SELECT * FROM " + tableName;
                args = null;
            }
            Cursor c = db.rawQuery(query, args);

            if (c != null && c.moveToFirst() && c.getCount() > 0) {
                do {
                    Quote quote = new Quote(c, tableName);
                    quotes.add(quote);
                } while (c.moveToNext());
            }
            c.close();
            db.close();
        } catch (Exception e) {
            AppUtilsKt.logException(e, "DBHelper", "getStory_Essay column " + column + ", value " + value);
        }

        return quotes;
    }

    /**
     * Locking on this stops two callers from deleting or copying the file at the same time. Query
     * methods assume this has completed, because the getters only open an existing file.
     */
    public void initDatabase() throws IOException {
        synchronized (this) {
            if (checkDatabaseExists()) {
                AppUtilsKt.logDebug("DBHelper", "Database exists.");
                // A file whose dbversion id is below 1, for example 0, fails the check below and
                // is replaced by the asset copy.
                int expectedDatabaseVersion = 1;
                // The existing file is kept only if its dbversion is at least 1 and the dbExist
                // flag is set. Otherwise the flag is cleared before the delete and copy, so a
                // crash mid-copy leaves it false and the next call copies again. The flag is read
                // first, so a partial copy is never queried.
                if (AppUtilsKt.isDbExist(appContext) && expectedDatabaseVersion <= getDbVersion()) {
                    // Database version is greater or equal to the latest set version
                    return;
                } else {
                    AppUtilsKt.logDebug("DBHelper", AppUtilsKt.isDbExist(appContext) ?
                            "Database version is higher than old but before this, add save progress functionality" :
                            "Database wasn't copied properly, copy it again");

                    AppUtilsKt.saveDbExist(appContext, false);
                    deleteDatabase();
                }
            } else {
                AppUtilsKt.saveDbExist(appContext, false);
                AppUtilsKt.logDebug("DBHelper", "Database doesn't exists, copying data essays.db");
            }
            // Copy db from assets to database folder
            prepareDatabase();
        }
    }

    /**
     * Writes 1 or 0 into favourite for the quote's id and returns true only if at least one row
     * changed. A missing id returns false.
     */
    public boolean updateFavourite(Quote quote) {
        AppUtilsKt.logDebug("DBHelper", "updateFavouriteQuote START");
        String table = tableName;
        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteStatement stmt = db.compileStatement("UPDATE " + table + " set favourite = ? WHERE id = '" + quote.getId() + "'");
        stmt.bindLong(1, quote.isFavorite() ? 1 : 0);
        long row = stmt.executeUpdateDelete();
        db.close();
        if (row > 0) {
            AppUtilsKt.logDebug("DBHelper", "updateFavouriteQuote row updated " + row);
            return true;
        } else AppUtilsKt.logDebug("DBHelper", "updateFavouriteQuote END");
        return false;
    }

    /**
     * Loads every row of the category table as a Quote and builds an index from the first
     * character of each source to the position of the first row with that character. LinkedHashMap
     * keeps the letters in row order.
     */
    public HomeAsyncLoader.HomeLoaderData getCategories() {
        HomeAsyncLoader.HomeLoaderData data = new HomeAsyncLoader.HomeLoaderData();
        AppUtilsKt.logDebug("DBHelper", "getCategories start");
        List<Quote> categories = new ArrayList<>();
        Map<String, Integer> map = new LinkedHashMap<>();
        int j = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String quoteTable = "category";
            final Cursor cursor = db.rawQuery("SELECT * FROM " + quoteTable, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    Quote quote = new Quote(cursor, quoteTable);
                    categories.add(quote);
                    // For sources "Art", "Animals", "Biology" the index becomes {A=0, B=2}. Keys
                    // are case-sensitive, so "a" and "A" get separate entries. An empty source
                    // makes substring throw, which ends the scan with the rows read so far.
                    String key = quote.getSource().substring(0, 1);
                    if (!TextUtils.isEmpty(key) && !map.containsKey(key)) {
                        map.put(key, j);
                    }
                    // j counts every row, not only new letters, so the stored positions line up
                    // with the categories list.
                    j++;
                } while (cursor.moveToNext());
                db.close();
            }
        } catch (Exception e) {
            AppUtilsKt.logError("DBHelper", "getCategories", e);
            AppUtilsKt.logException(e, "DBHelper", " getCategories " + j);
        }
        // Set after the try, so on failure the caller gets whatever rows were read, possibly
        // empty, instead of an exception.
        data.setSecondaryIndex(map);
        data.setSecondaryQuotes(categories);

        AppUtilsKt.logDebug("DBHelper", "getCategories end");
        return data;
    }

    /**
     * Returns rows whose favourite equals '1', the value updateFavourite writes for a favourite
     * quote, using a connection it opens and closes.
     */
    public ArrayList<Quote> getFavourites() {
        SQLiteDatabase db = this.getReadableDatabase();
        final Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + "  WHERE favourite = '1'", null);
        ArrayList<Quote> arrayList = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
            do {
                arrayList.add(new Quote(cursor, tableName));
            } while (cursor.moveToNext());
        }
        cursor.close();
        // now close database
        db.close();
        return arrayList;
    }

    /**
     * Return the opened database as readable
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
            AppUtilsKt.logDebug("DBHelper", "successfully opened database essays.db");
            return db;
        } catch (SQLiteException e) {
            AppUtilsKt.logErrorMessage("DBHelper", "could not open database essays.db - " + e.getMessage());
            return null;
        }
    }

    /**
     * Return the opened database as writable
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            AppUtilsKt.logDebug("DBHelper", "successfully opened database essays.db");
            return db;
        } catch (SQLiteException e) {
            AppUtilsKt.logErrorMessage("DBHelper", "could not open database essays.db - " + e.getMessage());
            return null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AppUtilsKt.logDebug("DBHelper", "onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppUtilsKt.logDebug("DBHelper", "onUpgrade");
    }
}
