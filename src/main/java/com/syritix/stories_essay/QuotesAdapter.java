/*
 * Binds a list of Quote items to RecyclerView rows inflated from one shared layout, showing either
 * a title or a source with its story count, depending on a single adapter-wide view type.
 * onCreateViewHolder inflates a row, and onBindViewHolder passes the item, activity, view type and
 * font to the holder's bind. Tapping a row asks the activity to open its pager at that row's
 * position.
 */
package com.syritix.stories_essay;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syritix.ielts.essays.R;
import com.syritix.stories_essay.ViewIds.Id;
import com.syritix.stories_essay.model.AppUtilsKt;
import com.syritix.stories_essay.model.Quote;

import java.util.List;

public final class QuotesAdapter extends RecyclerView.Adapter<QuotesAdapter.QuotesViewHolder> {

    private static final String TAG = "QuotesAdapter";
    /**
     * Fixed for the whole adapter rather than set per item, so every row is drawn the same way.
     */
    private final int viewType;
    private final Typeface customFont;
    private List<Quote> quotes;
    private MainActivity activity;
    public QuotesAdapter(List<Quote> sampleList, MainActivity activity, int viewType, Typeface custom_font) {
        this.quotes = sampleList;
        this.activity=activity;
        this.viewType=viewType;
        this.customFont = custom_font;
    }

    public static final String getTag() {
        return TAG;
    }

    public static final class QuotesViewHolder extends RecyclerView.ViewHolder {
        public QuotesViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * View types other than 20 and 5 set no text but still get the click listener.
         */
        public final void bind(Quote quote, final MainActivity activity, int viewType, Typeface customFont) {
            try {
            // View type 20 shows only the title; view type 5 shows the author/category with its count
            if (viewType == 20){
                TextView view = (TextView)itemView.findViewById(Id.title);
                view.setText(quote.getQuote());
                view = (TextView)itemView.findViewById(Id.title);
                view.setTypeface(customFont);
                view = (TextView)itemView.findViewById(Id.title);
                view.setVisibility(View.VISIBLE);
                view = (TextView)itemView.findViewById(Id.count);
                view.setVisibility(View.GONE);
                view = (TextView)itemView.findViewById(Id.author_category);
                view.setVisibility(View.GONE);
            }else if(viewType == 5 ){
                TextView view = (TextView)itemView.findViewById(Id.author_category);
                view.setText(quote.getSource());
                view = (TextView)itemView.findViewById(Id.count);
                // Formats the count as a decimal integer using the default locale.
                view.setText(String.format("%d", quote.getStoryCount()));
                view = (TextView)itemView.findViewById(Id.author_category);
                view.setTypeface(customFont);
                view = (TextView)itemView.findViewById(Id.count);
                view.setTypeface(customFont);
            }


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // The position is read when the row is tapped, not when it was bound, so it
                    // follows later moves in the adapter.
                    activity.openViewPager(getAdapterPosition());
                }
            });
            } catch (Exception e) {
                // Any failure while binding is logged twice, once as an error and once as an
                // exception, and leaves the row only partly filled.
                AppUtilsKt.logError(getTag(),"bind",e);
                AppUtilsKt.logException(e,getTag(),"bind");
            }

        }
    }


    @Override
    public QuotesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The RecyclerView attaches the row itself, so attachToRoot is false; the parent is still
        // passed so the layout's params are resolved against it.
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.quotes_recyclerview_item_row, parent, false);
        return new QuotesViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(QuotesViewHolder holder, int position) {
        holder.bind(quotes.get(position), activity,viewType, customFont);
    }

    @Override
    public int getItemCount() {
        return quotes.size();
    }
}
