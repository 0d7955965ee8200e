/*
 * A layout that inflates its own notes view and connects a vertical RecyclerView to one adapter it
 * owns. setNotes passes the list straight to that adapter, which sorts it and redraws.
 */
package com.brarora.androidapp.fooddiary.presentation.addfood.activity.warnings

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.food.FoodNote

class WarningNotesView(context: Context, attrs: AttributeSet): ConstraintLayout(context, attrs) {

    private val notesAdapter = WarningNotesAdapter()

    init {
        inflate(context, R.layout.view_warning_notes, this)

        // The lookup has to come after inflate, because the id exists only once the layout has
        // been added as children.
        val rvNotes = findViewById<RecyclerView>(R.id.rvNotes)
        rvNotes.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvNotes.adapter = notesAdapter
    }

    fun setNotes(notes: List<FoodNote>) {
        notesAdapter.setData(notes)
    }
}
