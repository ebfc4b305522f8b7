/*
 * Adapts a list of Quote objects to a RecyclerView. onCreateViewHolder inflates one row layout per
 * holder. onBindViewHolder hands the quote at that position, the shared ActivityViewPager and the
 * typeface to QuoteViewHolder.bind, which writes the quote text and font into the row's title view
 * and makes a tap open the pager.
 */
package com.syritix.quotes.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syritix.ielts.essays.R;
import com.syritix.stories_essay.ViewIds;
import com.syritix.stories_essay.model.AppUtilsKt;
import com.syritix.stories_essay.model.Quote;
import com.syritix.stories_essay.viewpager.ActivityViewPager;

import java.util.List;

public final class QuotesAdapter
    extends RecyclerView.Adapter<QuotesAdapter.QuoteViewHolder> {
  private static final String TAG = "QuotesAdapter";
  /**
   * Kept as the caller's list, not a copy; the item count and every bind read it directly.
   */
  private final List<Quote> quotes;
  private ActivityViewPager activityViewPager;
  private final Typeface customFont;


  public QuotesAdapter(List<Quote> quotes,
    ActivityViewPager activityViewPager, Typeface custom_font) {
    super();
    this.quotes = quotes;
    this.activityViewPager = activityViewPager;
    this.customFont = custom_font;
  }


  public int getItemCount() {
    return this.quotes.size();
  }

  public void onBindViewHolder(QuotesAdapter.QuoteViewHolder holder, int position) {
    holder.bind(this.quotes.get(position), activityViewPager, customFont);
  }

  public QuotesAdapter.QuoteViewHolder onCreateViewHolder(ViewGroup parent, int
      viewType) {
    // attachToRoot is false because RecyclerView adds the row itself; passing parent still lets
    // the row's layout params be resolved.
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.quotes_detail_recyclerview_item_row, parent, false);
    return new QuotesAdapter.QuoteViewHolder(view);
  }

  public static final class QuoteViewHolder
      extends RecyclerView.ViewHolder {
    public QuoteViewHolder(View itemView) {
      super(itemView);
    }

    public final void bind(Quote
      quote, ActivityViewPager activityViewPager, Typeface custom_font) {

      try {
        TextView textView = (TextView)this.itemView.findViewById(ViewIds.Id.title);
        textView.setText(quote.getQuote());
        this.itemView.setOnClickListener(new View.OnClickListener() {
          public final void onClick(View it) {
            // The position is read when the tap happens, not when the row was bound, so it follows
            // items that have moved since.
            activityViewPager.showViewPager(getAdapterPosition());
          }
        });
        TextView  mTextView = (TextView)this.itemView.findViewById(ViewIds.Id.title);
        mTextView.setTypeface(custom_font);
      } catch (Exception e) {

        // A missing title view or any other failure is logged twice here, and the row keeps
        // whatever was set before the error.
        AppUtilsKt.logError(TAG, "bind", e);
        AppUtilsKt.logException(e, TAG, "bind");
      }

    }
  }
}
