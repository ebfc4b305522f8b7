/*
 * Base screen that subclasses extend for shared state and helpers. onCreate loads two typefaces
 * from assets for subclasses to read after calling super.onCreate. The progress bar, ad view,
 * analytics, database helper, layout manager and list are plain holders that subclasses fill
 * through setters. The text-to-speech engine is created lazily by initTextToSpeech and released in
 * onDestroy; resetLoader ties loader teardown to hiding the progress bar, and findCachedView
 * memoises view lookups.
 */
package com.syritix.stories_essay;

import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.syritix.stories_essay.db.StoryDbHelper;
import com.syritix.stories_essay.model.AppUtilsKt;

import java.util.HashMap;
import java.util.Locale;

public  class BaseActivity extends AppCompatActivity {


    private static final String TAG = "BaseActivity";
    /**
     * Starts at -1 until setIndex stores a value; because it is boxed, a caller can also set it to
     * null.
     */
    private Integer index = -1;
    private Boolean enabled = true;
    private TextToSpeech textToSpeech;
    public Typeface fontPrimary;
    public Typeface fontSecondary;
    public StoryDbHelper localDBHelper;
    private int position;
    private boolean ready;
    /**
     * Raw map from boxed view id to View, created on the first findCachedView call and never
     * cleared.
     */
    private HashMap viewCache;
    private FirebaseAnalytics analytics;
    private ProgressBar progressBar;
    public AdView adView;
    private boolean active;
    protected LinearLayoutManager linearLayoutManager;
    protected RecyclerView recyclerView;

    protected LinearLayout indexViewLinear;

    public final Integer getIndex() {
        return this.index;
    }

    protected final void setLinearLayoutManager(LinearLayoutManager
      linearLayoutManager) {
        this.linearLayoutManager = linearLayoutManager;
    }

    protected final LinearLayoutManager getLinearLayoutManager() {
        return this.linearLayoutManager;
    }

    protected final void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    protected final RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    protected final void setIndexViewLinear(LinearLayout indexViewLinear) {

        this.indexViewLinear = indexViewLinear;
    }

    protected final LinearLayout getIndexViewLinear() {
        return this.indexViewLinear;
    }

    public final ProgressBar getProgressBar() {
        return this.progressBar;
    }

    public final void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public final void setAdView(AdView adView) {
        this.adView = adView;
    }

    public final AdView getAdView() {
        return this.adView;
    }

    public final void setAnalytics(FirebaseAnalytics analytics) {
        this.analytics = analytics;
    }

    public final void setLocalDBHelper(StoryDbHelper localDBHelper) {
        this.localDBHelper = localDBHelper;
    }

    public final void setIndex(Integer index) {
        this.index = index;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final StoryDbHelper getLocalDBHelper() {
        return this.localDBHelper;
    }

    public final void setReady(boolean ready) {
        this.ready = ready;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final TextToSpeech getTextToSpeech() {
        return this.textToSpeech;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fonts are created once per activity instance here, so the getters return null if
        // they are read before super.onCreate has run.
        this.fontSecondary = Typeface.createFromAsset(this.getAssets(), "fonts/Simonetta_Regular.ttf");
        this.fontPrimary = Typeface.createFromAsset(this.getAssets(), "fonts/Tahoma.ttf");
    }

    /**
     * The speech engine is released with the screen, however the screen closes.
     */
    protected void onDestroy() {
        if (this.textToSpeech != null) {
            this.textToSpeech.shutdown();
        }
        super.onDestroy();
    }

    public final boolean isReady() {
        return this.ready;
    }

    public final int getPosition() {
        return this.position;
    }

    public final Typeface getFontSecondary() {
        return this.fontSecondary;
    }

    public final Typeface getFontPrimary() {
        return this.fontPrimary;
    }

    /**
     * id is ignored. Without a progress bar this call does nothing.
     */
    public final void showProgress(int id) {
        if(this.progressBar!=null) {
            this.progressBar.setVisibility(View.VISIBLE);
        }

    }

    public final void hideProgress() {
        if(this.progressBar!=null) {
            // GONE, not INVISIBLE, so the bar also stops taking layout space.
            this.progressBar.setVisibility(View.GONE);
        }
    }

    public final void initTextToSpeech() {
        try {
            // The null check makes repeated calls reuse one engine; after a failed construction
            // the field stays null, so a later call tries again.
            if (textToSpeech == null) {
                textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                    public final void onInit(int status) {
                        // onInit runs after the constructor has returned and the field is set,
                        // which is why it reads the engine through getTextToSpeech. Any status
                        // other than ERROR selects English and a rate of 0.8, where 1.0 is normal
                        // speed.
                        if (status != TextToSpeech.ERROR) {
                            TextToSpeech it = getTextToSpeech();
                            if (it != null) {
                                it.setLanguage(Locale.ENGLISH);
                            }

                            TextToSpeech textToSpeech = getTextToSpeech();
                            if (textToSpeech != null) {
                                textToSpeech.setSpeechRate(0.8F);
                            }
                        }

                    }
                });
            }

        } catch (Exception e) {
            AppUtilsKt.logException(e, TAG, "initializeTextSpeech");
            e.printStackTrace();
        }

    }

    public final void resetLoader(int id) {

        // The loader is destroyed before the bar is touched. For id 1, the id HomeAsyncLoader uses
        // to initialise the database, the progress bar is left as it is; any other id hides it.
        getSupportLoaderManager().destroyLoader(id);
        if(id!=1) {
            hideProgress();
        }
    }

    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // A lookup that returns null is stored as null, so the next call for that id misses the
        // cache and searches the layout again. A view that was found is returned from the map from
        // then on, even if the layout later changes.
        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public final FirebaseAnalytics getAnalytics() {
        return this.analytics;
    }

}
