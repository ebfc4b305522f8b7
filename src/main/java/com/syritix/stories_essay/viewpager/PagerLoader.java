package com.syritix.stories_essay.viewpager;

import android.content.Context;
import android.os.Bundle;

import com.syritix.stories_essay.db.StoryDbHelper;
import com.syritix.stories_essay.model.AppUtilsKt;
import com.syritix.stories_essay.model.Quote;

import java.util.ArrayList;
import java.util.List;

public final class PagerLoader extends android.support.v4.a.a_2<List<Quote>> {
    private final Bundle args;
    private static final String TAG = "PagerAsyncLoader";
    public static final Companion companion = new Companion();
    private final StoryDbHelper dbHelper;
    private List<Quote> items;

    /**
     * Called through d(). The result is kept in items, which deliverIfStarted and onCanceledWith
     * pass on instead of their argument.
     */
    public List<Quote> queryItems() {
        AppUtilsKt.logDebug(TAG, "loadInBackground");
        // A missing "intent_extras" key gives null, and that null is passed on as the value unless
        // the id is 5 or 12.
        String string = this.args.getString("intent_extras");
        String column = "category";
        // The loader id picks the query: 11 by author, 12 favourites, 5 with empty column and value
        if (i() == 11) {
            column = "author";
        } else if (i() == 12) {
            // Favourites skip the column query, so the bundle value is never read here.
            ArrayList<Quote> favourites = this.dbHelper.getFavourites();
            this.items = (List<Quote>) favourites;
            return this.items;
        } else if (i() == 5) {
            column = "";
            string = "";
        }
        AppUtilsKt.logDebug(TAG, "loadInBackground column " + column + ", value " + string);
        ArrayList<Quote> storiesByColumn = this.dbHelper.getStoriesByColumn(column, string);
        this.items = (List<Quote>) storiesByColumn;
        return this.items;
    }

    protected final void clearItems() {
        this.items = null;
    }

    @Override
    public void a(Object o) {
        onCanceledWith((List) o);
    }

    /**
     * The list argument is ignored and the cached items are delivered. When l() is true they are
     * dropped instead.
     */
    public void deliverIfStarted(List<Quote> list) {
        if (l()) {
            clearItems();
        } else if (j()) {
            super.b(this.items);
        }
    }

    @Override
    public void b(Object o) {
        deliverIfStarted((List) o);
    }

    /**
     * Hands over the cached items, not the argument, and then releases the reference.
     */
    public void onCanceledWith(List<Quote> list) {
        super.a((List) this.items);
        clearItems();
    }

    @Override
    public Object d() {
        return queryItems();
    }

    @Override
    protected void n() {
        p();
    }

    @Override
    protected void r() {
        o();
    }

    @Override
    protected void v() {
        super.v();
        r();
        clearItems();
    }

    public PagerLoader(Context context, StoryDbHelper storyDbHelper, Bundle bundle) {
        super(context);
        this.dbHelper = storyDbHelper;
        this.args = bundle;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
