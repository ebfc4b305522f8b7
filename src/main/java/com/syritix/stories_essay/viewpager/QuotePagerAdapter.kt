/*
 * Supplies one page per quote to the pager in ActivityViewPager, each page showing the quote text
 * with a favourite toggle and a speak button. instantiateItem inflates and binds a page and adds
 * it to the container, and destroyItem removes it; the page view itself serves as the page key.
 * The favourite button flips the quote's flag, updates its icon and writes the change to the
 * database, and in navigation mode 10 an unmarked quote is removed from the list and every page is
 * rebuilt. The speak button hands the quote back to the activity for text-to-speech.
 */
package com.syritix.stories_essay.viewpager

import android.graphics.Typeface
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.syritix.ielts.essays.R
import com.syritix.stories_essay.ViewIds
import com.syritix.stories_essay.model.Quote
import com.syritix.stories_essay.model.AppUtilsKt as Utility

class QuotePagerAdapter(val quotes: List<Quote>, val activity: ActivityViewPager, private val typeface: Typeface) : PagerAdapter() {

    override fun getCount(): Int {
        return quotes.size
    }

    /**
     * instantiateItem returns the page view as its key, so a view matches only the key it was
     * returned as.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    // Pages are rebuilt on notifyDataSetChanged, so a removed quote's page leaves the pager.
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE

    /**
     * view is the same object instantiateItem returned for this position.
     */
    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        Utility.logDebug(tag, "instantiateItem")

        val layoutInflater = LayoutInflater.from(activity)
        // The view is not attached during inflation, so it can be added explicitly below and
        // returned as the page key.
        val view = layoutInflater.inflate(R.layout.quotes_view_pager_adapter_layout, container, false) as ViewGroup
        val quote = quotes[position]
        bindItemView(view, quote)
        container.addView(view)
        return view
    }

    private fun bindItemView(view: ViewGroup, quote: Quote) {
        // The title is hidden; the quote's author field, rendered from HTML, is the page's only
        // text, drawn in the typeface the activity supplies.
        view.findViewById<TextView>(ViewIds.Id.title).visibility = View.GONE

        view.findViewById<TextView>(ViewIds.Id.content).text = Utility.fromHtml(quote.author)
        view.findViewById<TextView>(ViewIds.Id.content).visibility = View.VISIBLE
        view.findViewById<TextView>(ViewIds.Id.content).typeface = typeface

        // The starting icon follows the stored favourite flag.
        if (quote.isFavorite) {
            val favorite = view.findViewById<FloatingActionButton>(ViewIds.Id.fabHeart)
            favorite.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.favorite))
        } else {
            val favorite = view.findViewById<FloatingActionButton>(ViewIds.Id.fabHeart)
            favorite.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.un_favorite))
        }

        val heart = view.findViewById<FloatingActionButton>(ViewIds.Id.fabHeart)
        heart.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The toggle changes the Quote object itself, so the list the activity holds sees
                // the new flag, and the change is then written to the database.
                if (quote.isFavorite) {
                    quote.favorite = 0
                    val favorite = view.findViewById<FloatingActionButton>(ViewIds.Id.fabHeart)
                    favorite.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.un_favorite))
                } else {
                    quote.favorite = 1
                    val favorite = view.findViewById<FloatingActionButton>(ViewIds.Id.fabHeart)
                    favorite.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.favorite))
                }
                val dbHelper = Utility.getDbHelper(activity)
                dbHelper.updateFavourite(quote)
                // If the activity has no index, the handler stops after the database write.
                val index = activity.index ?: return
                when (index) {
                    // In the favourites list an unmarked quote leaves the pager
                    10 -> {
                        // The adapter was given the activity's own list, so removal shrinks it
                        // there too. Example: unmarking the second of three favourites leaves two
                        // pages after the rebuild.
                        if (!quote.isFavorite) {
                            (quotes as MutableList<Quote>).remove(quote)
                        }
                        notifyDataSetChanged()
                    }
                }
            }
        })

        val fabSpeak = view.findViewById<FloatingActionButton>(ViewIds.Id.fabSpeak)
        fabSpeak.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The activity stops any current speech before speaking this quote.
                activity.speakQuote(quote)
            }
        })
    }

    companion object {

        private val tag = "IdiomPagerAdapter"
    }

}
