/*
 * Shows a single story picked from search results, with buttons to read it aloud and to toggle its
 * favourite flag, plus a share menu. onCreate loads the story from the database by the id in the
 * SearchItem that createIntent puts in the intent, and a missing story closes the screen at once.
 * Text-to-speech is set up in onResume and halted in onPause. Every exit goes through closeSearch,
 * which shuts speech down, shows an interstitial ad and returns RESULT_OK only if the favourite
 * was toggled.
 */
package com.syritix.stories_essay.search

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.syritix.ielts.essays.R
import com.syritix.stories_essay.BaseActivity
import com.syritix.stories_essay.MyApplication
import com.syritix.stories_essay.ViewIds.Id as id
import com.syritix.stories_essay.model.Quote
import com.syritix.stories_essay.model.AppUtilsKt.getDbHelper
import com.syritix.stories_essay.model.AppUtilsKt.fromHtml
import com.syritix.stories_essay.model.AppUtilsKt.logErrorMessage
import com.syritix.stories_essay.model.AppUtilsKt.logException
import com.syritix.stories_essay.model.AppUtilsKt.shareWord
import com.syritix.stories_essay.search.SearchAdapter.SearchItem

class ActivitySearch : BaseActivity() {
    var quote: Quote? = null
        private set
    /**
     * Set by any favourite toggle, even one undone later; closeSearch turns it into the activity
     * result.
     */
    private var favoriteChanged = false
    /**
     * Back press is routed through closeSearch so that the result and the ad logic also run.
     */
    override fun onBackPressed() {
        closeSearch()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        val item = intent.getParcelableExtra<SearchItem>("intent_extras")
        quote = getDbHelper(this).getStoryById(item.id)
        (applicationContext as MyApplication).loadInterstitialAd()
        if (quote == null) {
            closeSearch()
            return
        }
        findViewById<TextView>(id.title_text).visibility = View.GONE
        // The text shown, and later spoken, is the story's author field, rendered from HTML.
        findViewById<TextView>(id.content).text = fromHtml(quote!!.author)
        findViewById<TextView>(id.content).typeface = fontSecondary
        findViewById<TextView>(id.content).visibility = View.VISIBLE
        val icon: Int
        findViewById<FloatingActionButton>(id.fabSpeak).setOnClickListener { v -> speakQuote() }
        icon = if (quote!!.isFavorite) R.drawable.favorite else R.drawable.un_favorite
        findViewById<FloatingActionButton>(id.fabHeart).setImageDrawable(ContextCompat.getDrawable(this, icon))

        findViewById<FloatingActionButton>(id.fabHeart).setOnClickListener {
            val isFav = quote!!.isFavorite
            val icon: Int
            // Flips 1 to 0 and any other value to 1, because isFavorite only accepts 1; the new
            // value is then written to the database.
            quote!!.favorite = if (isFav) 0 else 1
            icon = if (isFav) R.drawable.un_favorite else R.drawable.favorite
            findViewById<FloatingActionButton>(id.fabHeart)
                    .setImageDrawable(ContextCompat.getDrawable(
                            this@ActivitySearch, icon))
            favoriteChanged = true
            getDbHelper(this).updateFavourite(quote)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_share, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up arrow closes the screen the same way back does.
            android.R.id.home -> {
                closeSearch()
                return true
            }

            R.id.action_share -> {
                try {
                    shareWord(this, quote)
                    return true
                } catch (e: Exception) {
                    logException(e, TAG, "shareAppContent")
                    logErrorMessage(TAG, e.message)
                    return true
                }
            }
        }
        return false
    }

    override fun onPause() {
        super.onPause()
        // Only speech in progress is stopped here; the engine itself is kept until closeSearch.
        if (textToSpeech != null) {
            if (textToSpeech!!.isSpeaking) textToSpeech!!.stop()
        }
    }

    override fun onResume() {
        super.onResume()
        initTextToSpeech()
    }

    fun speakQuote() {
        val speech = textToSpeech ?: return
        try {
            if (speech.isSpeaking) speech.stop()
            // QUEUE_FLUSH drops any speech still queued; before Lollipop only the String overload
            // with a params map exists, while later versions take a CharSequence and an utterance
            // id, both params null here.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                speech.speak(fromHtml(quote!!.author)
                        .toString(), TextToSpeech.QUEUE_FLUSH, null)
            } else {
                speech.speak(fromHtml(quote!!.author), TextToSpeech.QUEUE_FLUSH, null, null)
            }
        } catch (e: Exception) {
            logException(e, TAG, "Exception during handleSpeakButtonPress in search activityViewPager" +
                    " quote = " + quote?.quote)
            logErrorMessage(TAG, e.message)
        }
    }

    fun closeSearch() {
        val ts = textToSpeech
        if (ts != null) {
            // Shut down here as well as stopped, because the activity is finishing; onPause only
            // stops it.
            ts.stop()
            ts.shutdown()
        }
        overridePendingTransition(R.anim.activity_on_from_right,
                R.anim.activity_fade_out)
        val resultIntent = Intent()
        // The intent carries no data; the caller only learns whether a favourite changed.
        setResult(if (favoriteChanged) RESULT_OK else RESULT_CANCELED, resultIntent)
        (applicationContext as MyApplication).showInterstitial()
        finish()
    }

    companion object Factory {
        private val TAG = "ActivitySearch"

        /**
         * The item goes under the same key that onCreate reads, so both must change together.
         */
        fun createIntent(context: Context, item: SearchItem): Intent {
            val intent = Intent(context, ActivitySearch::class.java)
            intent.putExtra("intent_extras", item)
            return intent
        }
    }
}
