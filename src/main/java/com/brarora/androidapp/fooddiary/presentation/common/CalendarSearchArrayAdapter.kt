/*
 * Adapts parallel lists of names and icon resource ids for a search dropdown, showing each row as
 * a capitalized name with its icon. setQuery stores a lowercase filter, and each row lookup
 * recomputes the names that contain it and indexes into that filtered list. Both getView and
 * getDropDownView inflate a new row through getCustomView.
 */
package com.brarora.androidapp.fooddiary.presentation.common

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.util.capitalizeWords
import java.util.Locale

class CalendarSearchArrayAdapter(private val ctx: Context,
                                 private val names: List<String>,
                                 private val icons: List<Int>): ArrayAdapter<String>(ctx, R.layout.item_calendar_search, R.id.name, names) {

    private var query = ""

    /**
     * Icons are matched by indexOf, so a duplicated name always gets the icon of its first
     * occurrence: names [Rice, Rice] with icons [a, b] show a twice.
     */
    private fun getDisplayedIcons() =
        names.filter { it.lowercase(Locale.ROOT).contains(query) }.map { icons[names.indexOf(it)] }

    /**
     * Both sides are lowercased, so matching ignores case; an empty query keeps every name.
     */
    private fun getDisplayedNames() = names.filter { it.lowercase(Locale.ROOT).contains(query) }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCustomView(position, parent)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCustomView(position, parent)
    }

    fun setQuery(query: String) {
        // Locale.ROOT keeps the lowercasing independent of the device locale.
        this.query = query.lowercase(Locale.ROOT)
    }

    /**
     * position indexes the filtered list, not names; convertView is not reused.
     */
    private fun getCustomView(position: Int, parent: ViewGroup): View {

        val layoutInflater = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val row = layoutInflater.inflate(R.layout.item_calendar_search, parent, false)
        val nameField = row.findViewById(R.id.name) as TextView
        nameField.text = getDisplayedNames()[position].capitalizeWords()
        val ivIcon = row.findViewById(R.id.ivIcon) as ImageView
        ivIcon.setImageResource(getDisplayedIcons()[position])
        return row
    }
}
