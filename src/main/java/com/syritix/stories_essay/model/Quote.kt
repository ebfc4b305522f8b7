/*
 * Holds one row read from a Cursor and maps its columns by position according to the source table:
 * the story tables fill the text, author, favourite flag and source, while the category table
 * fills only source and story count.
 */
package com.syritix.stories_essay.model

import android.database.Cursor
import com.syritix.stories_essay.db.StoryDbHelper

class Quote {
    var id: Int = 0
    var quote: String? = null
    /**
     * Reading author or source throws while the field is still null, for example author on a
     * category row.
     */
    var author: String? = null
        get() = field!!
    var source: String? = null
        get() = field!!
        private set
    var favorite: Int = 0
    var storyCount: Int = 0
        private set

    val isFavorite: Boolean
        get() = favorite == 1

    constructor(localCursor: Cursor, table: String) {
        id = localCursor.getInt(0)
        // Column 1 is normalised, so "tHE end" becomes "The end".
        if (table == StoryDbHelper.tableName || table == "stories2") {
            // First letter upper case, the rest lower case
            quote = (localCursor.getString(1).substring(0, 1).toUpperCase() + localCursor
                    .getString(1).substring(1, localCursor.getString(1).length).toLowerCase())
            author = localCursor.getString(2)
            favorite = localCursor.getInt(3)
            source = localCursor.getString(4)
        } else if (table == "category") {
            source = localCursor.getString(1)
            storyCount = localCursor.getInt(2)
        }
    }
}
