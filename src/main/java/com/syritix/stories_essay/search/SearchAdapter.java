/*
 * Binds each row of a search cursor into an inflated search_row view, showing column 1 as the
 * title and opening that row through the activity's openSearchResult when the title is clicked.
 * Each click handler gets a SearchItem that copies the row's id (column 0) and word (column 1).
 * Because of that copy, the handler does not depend on the shared cursor, which the adapter moves
 * to other rows. SearchItem can travel through a Parcel, written and read in the same field order.
 */
package com.syritix.stories_essay.search;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syritix.ielts.essays.R;
import com.syritix.stories_essay.MainActivity;
import com.syritix.stories_essay.ViewIds;

public final class SearchAdapter extends CursorAdapter {
    /**
     * The int flags argument goes straight to CursorAdapter; the activity is kept for click
     * handling.
     */
    public SearchAdapter(MainActivity mainActivity, Cursor cursor, int i) {
        super(mainActivity, cursor, i);
        this.activity = mainActivity;
    }

    public final MainActivity getActivity() {
        return activity;
    }

    private MainActivity activity;

    private static final String TAG = "SearchAdapter";

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String string = cursor.getString(1);
        TextView textView = (TextView) view.findViewById(ViewIds.Id.wordTitle);
        textView.setText(string);
        // Built while the cursor sits on this row, so the listener keeps this row's values even
        // after the cursor moves on.
        final SearchItem searchItem = new SearchItem(cursor);
        ((TextView) view.findViewById(ViewIds.Id.wordTitle)).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                getActivity().openSearchResult(searchItem);
            }
        });
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return LayoutInflater.from(context).inflate(R.layout.search_row, viewGroup, false);
    }

    public static final class SearchItem implements Parcelable {
        public static final SearchItemCreator CREATOR;
        private int id;
        private String word;

        public final int getId() {
            return id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Reads the cursor's current row, so the cursor must already be positioned on a valid row.
         */
        public SearchItem(Cursor cursor) {
            word = cursor.getString(1);
            id = cursor.getInt(0);
        }

        /**
         * Implements the raw Creator type, so the overridden createFromParcel and newArray
         * delegate to the typed readFromParcel and createArray.
         */
        public static final class SearchItemCreator implements Parcelable.Creator {
            private SearchItemCreator() {
            }

            public SearchItem readFromParcel(Parcel parcel) {
                return new SearchItem(parcel);
            }

            public SearchItem[] createArray(int i) {
                return new SearchItem[i];
            }

            @Override
            public Object createFromParcel(Parcel parcel) {
                return readFromParcel(parcel);
            }

            @Override
            public Object[] newArray(int i) {
                return createArray(i);
            }
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Must match the Parcel constructor's read order: word first, then id.
            parcel.writeString(word);
            parcel.writeInt(id);
        }

        public SearchItem(Parcel parcel) {
            word = parcel.readString();
            id = parcel.readInt();
        }

        static {
            // Parcelable unmarshalling looks up this public static CREATOR field to rebuild items.
            CREATOR = new SearchItemCreator();
        }
    }
}
