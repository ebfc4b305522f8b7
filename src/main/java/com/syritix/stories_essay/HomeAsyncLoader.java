/*
 * Loads data off the main thread through the support loader framework. Each start forces a new run
 * of loadInBackground, which calls buildResult: loader id 1 initialises the database, and id 2
 * reads categories into the shared result field. The result is never null when returned. Delivery
 * goes through handleResult, and cancel and reset both clear the field.
 */
package com.syritix.stories_essay;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.syritix.stories_essay.db.StoryDbHelper;
import com.syritix.stories_essay.model.AppUtilsKt;
import com.syritix.stories_essay.model.Quote;

import java.util.List;
import java.util.Map;

public class HomeAsyncLoader extends AsyncTaskLoader<HomeAsyncLoader.HomeLoaderData> {
	private static final String TAG = "HomeAsyncLoader";


	/**
	 * Written by the background run and read on delivery; cleared on reset and cancel, so the next
	 * run starts from null.
	 */
	private HomeLoaderData result;
	private final StoryDbHelper localDBHelper;

	public HomeAsyncLoader(Context context, StoryDbHelper localDBHelper,
						   Bundle args) {
		super(context);
		this.localDBHelper = localDBHelper;
	}

	private final void initDb() {

		AppUtilsKt.logDebug(TAG, "init");
		try {
			this.localDBHelper.initDatabase();
		} catch (Exception e) {

			// A failed init is stored through saveDbExist as false and logged but not thrown, so
			// the load still finishes and delivers an empty result.
			AppUtilsKt.saveDbExist(getContext(), false);
			AppUtilsKt.logException(e, TAG, "Exception during init DB");
			AppUtilsKt.logErrorMessage(TAG, e.getMessage());

		}

	}

	private final void loadFromDb(int type) {
		// Only type 2 assigns the result; any other type leaves the field as it was. For example,
		// id 3 after a reset ends up with an empty HomeLoaderData from buildResult.
		switch (type) {
			case 2:
				this.result = this.localDBHelper.getCategories();
				break;
		}

	}

	protected final void clearResult() {
		this.result = null;
	}

	public HomeLoaderData buildResult() {
		AppUtilsKt.logDebug(TAG, "loadInBackground");
		// loader id 1 initialises the database, other ids read from it
		if (getId() != 1) {
			this.loadFromDb(getId());
		} else {
			this.initDb();
		}

		if (this.result == null) {
			this.result = new HomeLoaderData();
		}

		return this.result;
	}

	/**
	 * When the loader is reset, the result is dropped and nothing is delivered. Otherwise the field
	 * is passed to super.deliverResult, not ret; buildResult returned that same field.
	 */
	public void handleResult(HomeLoaderData ret) {
		if (isReset()) {
			this.clearResult();
		} else {
			if (isStarted()) {
				super.deliverResult(this.result);
			}
		}

	}

	@Override
	public void onCanceled(HomeLoaderData data) {
		this.handleCancel(data);
	}

	@Override
	public void deliverResult(HomeLoaderData data) {
		this.handleResult(data);
	}

	public HomeLoaderData loadInBackground() {
		return this.buildResult();
	}

	protected void onStartLoading() {
		// Forces a fresh background run on every start, even when a result is already held.
		this.forceLoad();
	}

	protected void onStopLoading() {
		this.cancelLoad();
	}

	/**
	 * The result is cleared last, after super.onReset() and onStopLoading() have run.
	 */
	protected void onReset() {
		super.onReset();
		this.onStopLoading();
		this.clearResult();
	}

	/**
	 * super.onCanceled receives the data before the field is cleared.
	 */
	public void handleCancel(HomeLoaderData data) {
		super.onCanceled(data);
		this.clearResult();
	}

	/**
	 * Three quote lists, each paired with a String-to-Integer map. A new instance has all six
	 * fields null, and only the secondary pair has setters here.
	 */
	public static final class HomeLoaderData {
		private List<Quote> primaryQuotes;
		private Map<String,Integer> primaryIndex;
		private List<Quote> secondaryQuotes;
		private Map<String,Integer> secondaryIndex;
		private List<Quote> tertiaryQuotes;
		private Map<String,Integer> tertiaryIndex;

		public final List<Quote> getPrimaryQuotes() {
			return this.primaryQuotes;
		}


		public final void setSecondaryQuotes(List<Quote> secondaryQuotes) {
			this.secondaryQuotes = secondaryQuotes;
		}



		public final void setSecondaryIndex(Map<String, Integer> secondaryIndex) {
			this.secondaryIndex = secondaryIndex;
		}

		public final Map<String, Integer> getPrimaryIndex() {
			return this.primaryIndex;
		}

		public final List<Quote> getSecondaryQuotes() {
			return this.secondaryQuotes;
		}

		public final Map<String, Integer> getSecondaryIndex() {
			return this.secondaryIndex;
		}

	    public final List<Quote> getTertiaryQuotes() {
	        return this.tertiaryQuotes;
	    }

	    public final  Map<String, Integer> getTertiaryIndex() {
	        return this.tertiaryIndex;
	    }
	}
}
