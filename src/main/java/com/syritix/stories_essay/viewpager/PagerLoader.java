package com.syritix.stories_essay.viewpager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.syritix.stories_essay.db.StoryDbHelper;
import com.syritix.stories_essay.model.AppUtilsKt;
import com.syritix.stories_essay.model.Quote;

import java.util.ArrayList;
import java.util.List;

public final class PagerLoader extends AsyncTaskLoader<List<Quote>> {
    private final Bundle args;
    private static final String TAG = "PagerAsyncLoader";
    private final StoryDbHelper dbHelper;
    private List<Quote> items;

    /**
     * Called through loadInBackground(). The result is kept in items, which deliverIfStarted and
     * onCanceledWith pass on instead of their argument.
     */
    public List<Quote> queryItems() {
        AppUtilsKt.logDebug(TAG, "loadInBackground");
        // A missing "intent_extras" key gives null, and that null is passed on as the value unless
        // the id is 5 or 12.
        String string = this.args.getString("intent_extras");
        String column = "category";
        // The loader id picks the query: 11 by author, 12 favourites, 5 with empty column and value
        if (getId() == 11) {
            column = "author";
        } else if (getId() == 12) {
            // Favourites skip the column query, so the bundle value is never read here.
            ArrayList<Quote> favourites = this.dbHelper.getFavourites();
            this.items = favourites;
            return this.items;
        } else if (getId() == 5) {
            column = "";
            string = "";
        }
        AppUtilsKt.logDebug(TAG, "loadInBackground column " + column + ", value " + string);
        ArrayList<Quote> storiesByColumn = this.dbHelper.getStoriesByColumn(column, string);
        this.items = storiesByColumn;
        return this.items;
    }

    protected final void clearItems() {
        this.items = null;
    }

    @Override
    public void onCanceled(List<Quote> list) {
        onCanceledWith(list);
    }

    /**
     * The list argument is ignored and the cached items are delivered. When the loader is reset
     * they are dropped instead.
     */
    public void deliverIfStarted(List<Quote> list) {
        if (isReset()) {
            clearItems();
        } else if (isStarted()) {
            super.deliverResult(this.items);
        }
    }

    @Override
    public void deliverResult(List<Quote> list) {
        deliverIfStarted(list);
    }

    /**
     * Hands over the cached items, not the argument, and then releases the reference.
     */
    public void onCanceledWith(List<Quote> list) {
        super.onCanceled(this.items);
        clearItems();
    }

    @Override
    public List<Quote> loadInBackground() {
        return queryItems();
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        clearItems();
    }

    public PagerLoader(Context context, StoryDbHelper storyDbHelper, Bundle bundle) {
        super(context);
        this.dbHelper = storyDbHelper;
        this.args = bundle;
    }
}
