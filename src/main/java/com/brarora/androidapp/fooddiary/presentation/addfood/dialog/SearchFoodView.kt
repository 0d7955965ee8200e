/*
 * Custom LinearLayout that inflates its own layout into itself, gets a bounce effect and shows the
 * current search query in quotes, hiding itself when the query is blank.
 */
package com.brarora.androidapp.fooddiary.presentation.addfood.dialog

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import com.brarora.androidapp.fooddiary.R
import com.brarora.mvpkit.core.util.tools.addSmallBounce
import com.brarora.mvpkit.core.util.tools.setVisibleIf

class SearchFoodView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs)  {
    init {
        inflate(context, R.layout.view_search_food, this)
        addSmallBounce(this)
    }

    fun setQuery(query: String) {
        setVisibleIf(query.isNotBlank())

        // Shorten text if too long
        val shortQuery = if (query.length > 15) query.take(15) + "..." else query
        // A 21-character query such as "chocolate chip cookie" keeps its first 15 characters and
        // shows as "chocolate chip ..." in quotes; queries of 15 characters or fewer stay whole.
        findViewById<TextView>(R.id.query).text = "\"$shortQuery\""
    }
}
