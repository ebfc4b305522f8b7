/*
 * Shows the quotes for one navigation mode either as a vertical list or as a swipeable pager, and
 * lets the user share or hear the current quote. onCreate reads the mode and a title string from
 * the launching Intent, sets up the views and starts a loader whose id is chosen from the mode.
 * onLoadFinished hands the result to onQuotesLoaded, which picks the pager or the list. The
 * inherited position field records which view is showing (1 for pager, 0 for list) and drives the
 * options menu and back handling, while currentPosition tracks the selected page; both are kept in
 * the saved-instance Bundle across recreation. Speech is stopped on page change, on pause and on
 * back, and closeActivity stops and shuts down the engine if one exists.
 */
package com.syritix.stories_essay.viewpager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.gms.ads.AdView
import com.syritix.ielts.essays.R
import com.syritix.quotes.adapter.QuotesAdapter
import com.syritix.stories_essay.BaseActivity
import com.syritix.stories_essay.DepthPageTransformer
import com.syritix.stories_essay.MyApplication
import com.syritix.stories_essay.model.Quote
import com.syritix.stories_essay.model.AppUtilsKt as Utility

class ActivityViewPager : BaseActivity(), LoaderManager.LoaderCallbacks<List<Quote>>, ViewPager.OnPageChangeListener {

    /**
     * Last non-empty loader result; it stays null until a load delivers at least one quote, and
     * share and back treat null as nothing loaded.
     */
    private var quotes: List<Quote>? = null
    private var adapter: QuotesAdapter? = null

    private lateinit var textNoData: TextView
    /**
     * Title string from the launching Intent; it is also passed to the loader in the args Bundle,
     * so onCreate must set it before loadQuotes runs.
     */
    private lateinit var extraValue: String

    private lateinit var viewPager: ViewPager

    /**
     * Index of the quote last selected in the pager, starting at 0; it is used for sharing, for
     * reopening the pager at the same page and for scrolling the list back to that quote.
     */
    private var currentPosition: Int = 0

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The share action appears only while the pager is showing; every view switch calls
        // invalidateOptionsMenu, so the menu is rebuilt with this choice.
        val layoutId = if (position == 1) R.menu.menu_share else R.menu.menu_share_hidden
        menuInflater.inflate(layoutId, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            android.R.id.home -> {
                (applicationContext as MyApplication).showInterstitial()
                closeActivity()
                return true
            }

            R.id.action_share -> {
                Utility.logDebug(tag, "onOptionsItemSelected position $currentPosition")
                // A failure while sharing is logged and swallowed, and the action still reports
                // that it was handled.
                try {
                    if (quotes != null)
                        Utility.shareQuote(this, quotes!![currentPosition])
                    else
                        Utility.shareQuote(this, null)
                } catch (e: Exception) {
                    Utility.logException(e, tag, "shareQuote navMode $index, currentPosition $currentPosition")
                    Utility.logErrorMessage(tag, e.message)
                }

                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * initLoader reuses an existing loader with the same id, so a recreated activity can receive
     * the earlier result instead of starting a new load.
     */
    fun loadQuotes(loaderId: Int) {
        showProgress(R.string.progress_title_setup)
        val args = Bundle()
        args.putString("intent_extras", extraValue)
        supportLoaderManager.initLoader(loaderId, args, this)
    }


    override fun onBackPressed() {
        stopSpeech()
        // From the pager, back returns to the list instead of closing, but only when more than one
        // quote is loaded; with a single quote there is no list to go back to, so the activity
        // closes.
        if (position == 1 && quotes != null && quotes!!.size > 1) {
            showRecyclerView()
            invalidateOptionsMenu()
            (applicationContext as MyApplication).showInterstitial()
            return
        }
        (applicationContext as MyApplication).showInterstitial()
        closeActivity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_pager)
        (applicationContext as MyApplication).loadInterstitialAd()

        // Restores the view mode and selected page before any load finishes, so onQuotesLoaded can
        // reopen the pager at the same quote.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("intent_extras3", 0)
            currentPosition = savedInstanceState.getInt("intent_extras4", 0)
        }

        val intent = intent

        if (intent != null) {
            textNoData = findViewById<TextView>(R.id.textNoData)

            // -1 means the Intent carried no mode; the activity closes at once and skips all view
            // setup.
            index = intent.getIntExtra("intent_extras", -1)
            if (index == -1) {
                closeActivity()
                return
            }

            adView = findViewById<AdView>(R.id.ad_view)
            Utility.loadBannerAd(this, adView)

            progressBar = findViewById<ProgressBar>(R.id.progressBar)

            viewPager = findViewById<ViewPager>(R.id.viewpager)
            // Page changes come back to this activity, which keeps currentPosition in sync and
            // stops speech on every swipe.
            viewPager.setOnPageChangeListener(this)
            viewPager.setPageTransformer(true, DepthPageTransformer())

            recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
            linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager
                    .VERTICAL, false)
            recyclerView.layoutManager = linearLayoutManager

            extraValue = intent.getStringExtra("intent_extras2")
            val actionBar = supportActionBar
            if (actionBar != null) {
                actionBar.title = extraValue
            }

            // Each navigation mode is served by its own loader id
            when {
                // Example: mode 15 loads with loader id 11. A mode outside these four starts no
                // loader, so onQuotesLoaded never runs.
                index == 5 -> loadQuotes(10)
                index == 15 -> loadQuotes(11)
                index == 10 -> loadQuotes(12)
                index == 20 -> loadQuotes(5)
            }
            (applicationContext as MyApplication).showInterstitial()
        } else {
            closeActivity()
        }
    }

    /**
     * View pager
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        currentPosition = position
        stopSpeech()
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<Quote>> {
        localDBHelper = Utility.getDbHelper(this)
        // The Bundle holds the title string under intent_extras; args is asserted non-null because
        // every initLoader call here passes one.
        return PagerLoader(applicationContext, localDBHelper, args!!)
    }

    override fun onLoadFinished(loader: Loader<List<Quote>>, quotes: List<Quote>?) {
        onQuotesLoaded(loader, quotes)
    }

    override fun onLoaderReset(loader: Loader<List<Quote>>) {}

    fun onQuotesLoaded(loader: Loader<List<Quote>>, quotes: List<Quote>?) {
        // A null or empty result hides the pager and shows the no-data text, and the quotes field
        // keeps its previous value.
        if (quotes == null || quotes.isEmpty()) {
            viewPager.visibility = View.GONE
            textNoData.visibility = View.VISIBLE
        } else {
            this.quotes = quotes

            when {
                // Example: one quote always opens the pager; five quotes open the list unless the
                // restored mode was 1, in which case the pager opens at currentPosition.
                quotes.size == 1 || position == 1 -> showViewPager(currentPosition)
                else -> showRecyclerView()
            }
        }
        resetLoader(loader.id)
    }

    /**
     * Builds a fresh pager adapter over the loaded list and jumps to value only when it is in
     * range, so value 7 with three quotes leaves the pager on page 0. Requires quotes to be
     * non-null.
     */
    fun showViewPager(value: Int) {
        viewPager.adapter = QuotePagerAdapter(quotes!!, this, fontSecondary)
        if (value < quotes!!.size) {
            viewPager.currentItem = value
        }
        viewPager.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
        position = 1
        invalidateOptionsMenu()
        (applicationContext as MyApplication).loadInterstitialAd()
    }

    private fun showRecyclerView() {
        adapter = QuotesAdapter(quotes!!, this, fontPrimary)
        recyclerView.adapter = adapter
        recyclerView.visibility = View.VISIBLE
        viewPager.visibility = View.GONE
        position = 0
        // currentPosition still holds the last pager page, so returning from the pager scrolls the
        // list to the quote just viewed.
        if (currentPosition > -1)
            recyclerView.scrollToPosition(currentPosition)
        invalidateOptionsMenu()
    }

    /**
     * Speaks the quote's author field rendered from HTML, flushing anything queued; releases
     * before Lollipop use the String overload and later ones the CharSequence overload. Does
     * nothing while textToSpeech is null.
     */
    fun speakQuote(quote: Quote) {
        if (textToSpeech == null) return
        try {
            if (textToSpeech!!.isSpeaking) {
                textToSpeech!!.stop()
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                textToSpeech!!.speak(Utility.fromHtml(quote.author).toString(), TextToSpeech
                        .QUEUE_FLUSH, null)
            } else {
                textToSpeech!!.speak(Utility.fromHtml(quote.author), TextToSpeech.QUEUE_FLUSH, null, null)
            }
        } catch (e: Exception) {
            Utility.logException(e, tag, "Exception during handleSpeakButtonPress in search activityViewPager quote = ${quote.quote}")
            Utility.logErrorMessage(tag, e.message)
        }

    }

    private fun stopSpeech() {
        if (textToSpeech != null)
            if (textToSpeech!!.isSpeaking)
                textToSpeech!!.stop()
    }

    /**
     * isActive mirrors whether the activity is in the foreground, and speech is cut off whenever
     * it leaves.
     */
    override fun onPause() {
        super.onPause()
        isActive = false
        stopSpeech()
    }

    override fun onResume() {
        super.onResume()
        isActive = true
        // The speech engine is set up again on every resume.
        initTextToSpeech()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        if (outState != null) {
            // These two keys are read back both in onCreate and in onRestoreInstanceState.
            outState.putInt("intent_extras3", position)
            outState.putInt("intent_extras4", currentPosition)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("intent_extras3", 0)
            currentPosition = savedInstanceState.getInt("intent_extras4", 0)
        }
    }

    /**
     * Sets RESULT_OK with an empty Intent and finishes with a slide-to-the-right transition.
     */
    fun closeActivity() {
        if (textToSpeech != null) {
            textToSpeech!!.stop()
            textToSpeech!!.shutdown()
        }
        overridePendingTransition(R.anim.activity_in_from_left, R.anim.activity_out_to_right)
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    companion object {
        private val tag = "ActivityViewPager"
        /**
         * navMode is read back in onCreate as index, and value becomes the action bar title and
         * the loader argument.
         */
        fun createIntent(context: Context, navMode: Int, value: String): Intent {
            val intent = Intent(context, ActivityViewPager::class.java)
            intent.putExtra("intent_extras", navMode)
            intent.putExtra("intent_extras2", value)
            return intent
        }
    }


}
