/*
 * Shows published stories in a RecyclerView and keeps two lists: the full set passed to setData
 * and the subset matching a lowercase query, which is the only list the adapter reads when binding
 * and counting. Both setData and filter rebuild the subset through filterData, which diffs the old
 * subset against the new one so the list animates instead of fully reloading. Each row picks one
 * of five layouts from its distance to the end of the list, and clicks report the bound story to
 * the callback given at construction.
 */
package com.brarora.androidapp.fooddiary.presentation.stories

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.PublishedStory
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import me.grantland.widget.AutofitTextView

class StoryAdapter(
    private val context: Context,
    private val onStoryClicked: (story: PublishedStory) -> Unit
) : RecyclerView.Adapter<StoryAdapter.ItemViewHolder>() {

    /**
     * Stored already lowercased by filter; a blank value means every story in data is shown.
     */
    private var query = ""
    private val data: ArrayList<PublishedStory> = ArrayList()
    private val filteredData: ArrayList<PublishedStory> = ArrayList()

    inner class ItemViewHolder(
        itemView: View,
    ) : RecyclerView.ViewHolder(itemView) {
        private val icon: ImageView = itemView.findViewById(R.id.ivImage)
        private val title: AutofitTextView = itemView.findViewById(R.id.tvTitle)
        private val content: TextView = itemView.findViewById(R.id.tvContent)
        private val premiumBadge: View = itemView.findViewById(R.id.premiumBadge)

        fun bind(story: PublishedStory, onStoryClicked: () -> Unit) {
            premiumBadge.setVisibleIf(story.isPremium)

            Glide.with(context)
                .load(story.image)
                .apply(RequestOptions().centerCrop())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(icon)

            title.text = story.title
            // Only the text before the first "<c>" marker is shown as a preview
            content.text = if(story.content.isNotBlank()) story.content.split("<c>")[0] else ""

            itemView.setOnClickListener {
                onStoryClicked()
            }

            addBounce(itemView)
        }
    }

    companion object{
        const val VIEW_TYPE_1 = 1
        const val VIEW_TYPE_2 = 2
        const val VIEW_TYPE_3 = 3
        const val VIEW_TYPE_4 = 4
        const val VIEW_TYPE_5 = 5
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = when (viewType) {
            VIEW_TYPE_5 -> inflater.inflate(R.layout.item_story_5, parent, false)
            VIEW_TYPE_4 -> inflater.inflate(R.layout.item_story_4, parent, false)
            VIEW_TYPE_3 -> inflater.inflate(R.layout.item_story_3, parent, false)
            VIEW_TYPE_2 -> inflater.inflate(R.layout.item_story_2, parent, false)
            else -> inflater.inflate(R.layout.item_story_1, parent, false)
        }
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val story = filteredData[position]
        // The lambda captures this row's story, so a click reports the story bound here even after
        // the holder is reused.
        holder.bind(story, onStoryClicked = {
            this.onStoryClicked(story)
        })
    }

    override fun getItemCount() = filteredData.size

    override fun getItemViewType(position: Int): Int {
        // The distance from the end is tested for 5, then 4, 3 and 2; for 10 items, positions 0,
        // 2, 4, 8 and 9 give distances 10, 8, 6, 2 and 1 and types 5, 4, 3, 2 and 1. A distance of
        // 12 gets type 4 because 4 is tested before 3. Stories inserted in front raise size and
        // position together, so existing rows keep their layout.
        if ((filteredData.size - position) % 5 != 0) {
            if ((filteredData.size - position) % 4 == 0) {
                return VIEW_TYPE_4
            }

            if ((filteredData.size - position) % 3 == 0) {
                return VIEW_TYPE_3
            }

            if ((filteredData.size - position) % 2 == 0) {
                return VIEW_TYPE_2
            }

            return VIEW_TYPE_1
        }
        return VIEW_TYPE_5
    }

    fun setData(data: List<PublishedStory>) {
        this.data.clear()
        this.data.addAll(data)
        filterData()
    }

    fun filter(query: String) {
        this.query = query.lowercase()
        filterData()
    }

    fun clearFilter() {
        // Skips filtering and diffing when no query is active.
        if (query.isNotBlank())
            filter("")
    }

    fun getDisplayedStoryCount(): Int {
        return filteredData.size
    }

    private fun filterData() {
        // The copy is needed because filteredData is cleared and refilled in place; without it the
        // diff would compare the new list against itself and report no changes.
        val snapshot = ArrayList(filteredData)

        filteredData.clear()

        if (query.isBlank()) {
            filteredData.addAll(data)
        } else {
            // A story matches if the query is a substring of its lowercased title, any lowercased
            // tag, or its lowercased author.
            data.forEach { story ->
                if (story.title.lowercase().contains(query) ||
                    story.tags.any { tag -> tag.lowercase().contains(query) } ||
                    story.author.lowercase().contains(query)
                ) {
                    filteredData.add(story)
                }
            }
        }

        val diffCallback = DiffCallback(snapshot, filteredData)
        // The diff runs on the calling thread, and dispatchUpdatesTo sends the resulting insert,
        // remove, move and change events to this adapter.
        DiffUtil.calculateDiff(diffCallback).dispatchUpdatesTo(this)
    }

    private inner class DiffCallback(
        private val oldData: ArrayList<PublishedStory>,
        private val newData: ArrayList<PublishedStory>
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int = oldData.size

        override fun getNewListSize(): Int = newData.size

        override fun areItemsTheSame(
            oldItemPosition: Int,
            newItemPosition: Int
        ): Boolean {
            // Rows are matched by uuid, so a story whose fields changed is reported as changed
            // rather than removed and inserted.
            return oldData[oldItemPosition].uuid == newData[newItemPosition].uuid
        }

        /**
         * Contents are compared with equals, and any difference rebinds the row.
         */
        override fun areContentsTheSame(
            oldItemPosition: Int,
            newItemPosition: Int
        ) = oldData[oldItemPosition] == newData[newItemPosition]
    }
}
