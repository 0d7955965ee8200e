/*
 * Shows allergen chips in a RecyclerView with one control item after them, and tracks which
 * allergens the user has toggled on. While collapsed only the first SHORT_LIST_SIZE allergens
 * appear, followed by a "more" item; expanding shows all of them, followed by an add item that
 * calls the constructor callback. New data and expand toggles diff the old visible list against
 * the new one, so RecyclerView animates the insertions and removals. Selection is kept in a set
 * apart from the visible list, so collapsing or replacing data leaves hidden selections in place.
 */
package com.brarora.androidapp.fooddiary.presentation.addfood.activity.allergenpicker

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources.getDrawable
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.food.AllergenTemplate
import com.brarora.androidapp.fooddiary.util.addBounce

class AllergenAdapter(
  private val onAddAllergenClicked: () -> Unit
) : RecyclerView.Adapter<AllergenAdapter.ViewHolder>() {

  /**
   * Flipped only by onExpandClicked; it decides both whether getDisplayData truncates and which
   * control item sits at the end.
   */
  private var expanded = false
  private val data = mutableListOf<AllergenTemplate>()
  /**
   * Keyed on AllergenTemplate equality; entries can refer to allergens that are currently hidden
   * or no longer in data.
   */
  private val selectedAllergens = HashSet<AllergenTemplate>()

  /**
   * take returns at most seven items: 10 allergens collapsed give 7 chips plus the more item (8
   * rows), while 3 allergens give 3 chips plus the more item.
   */
  private fun getDisplayData() = if (expanded) data else data.take(SHORT_LIST_SIZE)

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    return if (viewType == ItemViewType.ALLERGEN.ordinal) {
      ViewHolder.AllergenViewHolder(
        LayoutInflater
          .from(parent.context).inflate(
            R.layout.item_allergen,
            parent,
            false
          )
      )
    } else if (viewType == ItemViewType.EXPAND.ordinal) {
      ViewHolder.ExpandViewHolder(
        LayoutInflater
          .from(parent.context).inflate(
            R.layout.item_view_more,
            parent,
            false
          )
      )
    } else if (viewType == ItemViewType.ADD.ordinal) {
      ViewHolder.AddViewHolder(
        LayoutInflater
          .from(parent.context).inflate(
            R.layout.item_add,
            parent,
            false
          )
      )
    } else TODO()
  }

  @SuppressLint("RestrictedApi")
  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    // Only allergen holders index getDisplayData, so the control position, one past the last
    // index, is never looked up in the list.
    when (holder) {
      is ViewHolder.AllergenViewHolder ->
        holder.bind(
          getDisplayData()[position],
          { allergen -> selectedAllergens.contains(allergen) },
          this::onAllergenClick
        )
      is ViewHolder.ExpandViewHolder ->
        holder.bind(
          this::onExpandClicked
        )
      is ViewHolder.AddViewHolder ->
        holder.bind(onAddAllergenClicked)
    }
  }

  // One extra slot at the end for the expand / add item
  override fun getItemCount() = getDisplayData().size + 1

  /**
   * The control sits at the position equal to the visible count: EXPAND while collapsed, ADD while
   * expanded. For example, collapsed with 7 shown, position 7 is EXPAND; an empty list puts the
   * control at position 0.
   */
  override fun getItemViewType(position: Int) =
    (if (!expanded && position == getDisplayData().lastIndex + 1) ItemViewType.EXPAND
    else if (expanded && position == getDisplayData().lastIndex + 1) ItemViewType.ADD
    else ItemViewType.ALLERGEN)
    .ordinal

  fun setAllergens(newData: List<AllergenTemplate>) {
    // The copy must be taken before mutating, because when expanded getDisplayData returns data
    // itself and would change along with it.
    val oldData = ArrayList<AllergenTemplate>(getDisplayData())
    data.clear()
    data.addAll(newData)
    DiffUtil.calculateDiff(getDiffCallback(oldData, getDisplayData())).dispatchUpdatesTo(this)
  }

  fun getSelectedAllergens(): List<AllergenTemplate> {
    return selectedAllergens.toList()
  }

  fun setSelection(allergens: List<AllergenTemplate>) {
    selectedAllergens.clear()
    selectedAllergens.addAll(allergens)
    // Rebinds the visible chips so their selected look is redrawn; the control row is left out.
    notifyItemRangeChanged(0, getDisplayData().size)
  }

  fun clearSelection() {
    selectedAllergens.clear()
    notifyItemRangeChanged(0, getDisplayData().size)
  }

  /**
   * Toggles membership, then rebinds only that chip, found by equality in the visible list.
   */
  private fun onAllergenClick(allergen: AllergenTemplate) {
    if (selectedAllergens.contains(allergen)) {
      selectedAllergens.remove(allergen)
    } else {
      selectedAllergens.add(allergen)
    }

    notifyItemChanged(getDisplayData().indexOf(allergen))
  }

  private fun onExpandClicked() {
    // Copied before the flip for the same aliasing reason as in setAllergens.
    val oldData = ArrayList<AllergenTemplate>(getDisplayData())
    expanded = !expanded
    DiffUtil.calculateDiff(getDiffCallback(oldData, getDisplayData())).dispatchUpdatesTo(this)
    // The control row's view type changes between EXPAND and ADD, so it is rebound at its new end
    // position; with 10 allergens, expanding inserts rows 7 to 9 and the control moves to 10.
    notifyItemChanged(getDisplayData().size)
  }

  /**
   * Both checks compare normalisedName, so an allergen whose name changes is reported as a removal
   * plus an insertion rather than as a change.
   */
  private fun getDiffCallback(oldData: List<AllergenTemplate>, newData: List<AllergenTemplate>) =
    object : DiffUtil.Callback() {
      override fun getOldListSize() = oldData.size
      override fun getNewListSize() = newData.size
      override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldData[oldItemPosition].normalisedName() == newData[newItemPosition].normalisedName()

      override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldData[oldItemPosition].normalisedName() == newData[newItemPosition].normalisedName()
    }

  /**
   * Sealed, so the when in onBindViewHolder covers each holder kind.
   */
  sealed class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    class ExpandViewHolder(itemView: View) : ViewHolder(itemView) {
      private val more = itemView.findViewById<TextView>(R.id.btMore)

      @SuppressLint("RestrictedApi")
      fun bind(onExpandClicked: () -> Unit) {
        addBounce(more)
        more.setOnClickListener { onExpandClicked() }
      }
    }

    class AddViewHolder(itemView: View) : ViewHolder(itemView) {
      private val add = itemView.findViewById<ImageView>(R.id.btAdd)

      @SuppressLint("RestrictedApi")
      fun bind(onAddAllergenClicked: () -> Unit) {
        addBounce(add)
        add.setOnClickListener { onAddAllergenClicked() }
      }
    }

    class AllergenViewHolder(itemView: View) : ViewHolder(itemView) {

      private val name = itemView.findViewById<TextView>(R.id.tvName)

      @SuppressLint("RestrictedApi")
      fun bind(
        allergen: AllergenTemplate,
        isAllergenSelected: (AllergenTemplate) -> Boolean,
        onAllergenClick: (AllergenTemplate) -> Unit
      ) {
        addBounce(name)
        name.text = allergen.normalisedName()

        // Selected chips get the filled background with white text; unselected ones get the
        // bordered background with blue text; the blue tint below applies either way.
        name.background =
          if (isAllergenSelected(allergen)) getDrawable(
            itemView.context,
            R.drawable.rounded_button
          ) else getDrawable(itemView.context, R.drawable.round_border)


        name.setTextColor(
          if (isAllergenSelected(allergen)) name.resources
            .getColor(R.color.white, null) else name.resources.getColor(
            R.color.toolbar_blue,
            null
          )
        )

        name.backgroundTintList =
          ColorStateList.valueOf(
            name.resources.getColor(R.color.toolbar_blue, null)
          )
        // The listener is set on every bind, so a recycled view reports the allergen it currently
        // shows.
        name.setOnClickListener { onAllergenClick(allergen) }
      }
    }
  }

  private enum class ItemViewType {
    ALLERGEN,
    EXPAND,
    ADD
  }

  companion object {
    private const val SHORT_LIST_SIZE = 7
  }
}
