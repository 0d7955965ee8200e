/*
 * Holds its own list of comments, which setData replaces and addComment extends. It renders
 * comment rows, or one placeholder row while the list is empty. The layout resource id serves as
 * the view type, so onCreateViewHolder can inflate it directly. A delete removes the comment here
 * first and then reports it through onCommentDeleted.
 */
package com.brarora.mvpkit.social.presentation

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarora.mvpkit.R
import com.brarora.mvpkit.core.domain.model.Item
import com.brarora.mvpkit.core.util.tools.addSmallBounce
import com.brarora.mvpkit.core.util.tools.setVisibleIf
import com.brarora.mvpkit.social.domain.model.Comment

/**
 * Comments, oldest first, with a delete button on the user's own comments (on every comment for
 * admins). Without comments it shows a single "no comments" row.
 */
class SimpleCommentsAdapter(
    private val currentUserUuid: String,
    private val isUserAdmin: Boolean,
    private val onCommentDeleted: (Comment) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * While this list is empty, the placeholder row is shown.
     */
    private val comments = mutableListOf<Comment>()

    /**
     * Replaces the comments shown for [post].
     */
    fun setData(post: Item, comments: List<Comment>) {
        this.comments.clear()
        // Sorted by creation time, so comments with times 30, 10 and 20 show as 10, 20, 30.
        this.comments.addAll(comments.sortedBy { it.utcCreationTime })
        notifyDataSetChanged()
    }

    fun addComment(comment: Comment) {
        // Appended without re-sorting, so the comment lands last whatever its time.
        comments.add(comment)
        notifyDataSetChanged()
    }

    /**
     * The layout id is the view type, and onCreateViewHolder inflates it directly.
     */
    override fun getItemViewType(position: Int) =
        if (comments.isEmpty()) R.layout.item_no_comments else R.layout.item_comment_simple

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return if (viewType == R.layout.item_no_comments) NoCommentsViewHolder(view) else CommentViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CommentViewHolder) {
            val comment = comments[position]
            // The delete button shows for admins on every comment, and for other users only on
            // their own.
            holder.bind(comment, isUserAdmin || comment.authorUuid == currentUserUuid) {
                // Removed here at once; the caller deletes it from the repository.
                comments.remove(comment)
                // A full refresh, since every later row moves up one position.
                notifyDataSetChanged()
                onCommentDeleted(comment)
            }
        }
    }

    /**
     * 0 comments give 1 placeholder item; 3 comments give 3 items.
     */
    override fun getItemCount() = if (comments.isEmpty()) 1 else comments.size

    class CommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val name: TextView = itemView.findViewById(R.id.tvName)
        private val timeAgo: TextView = itemView.findViewById(R.id.tvTimeAgo)
        private val content: TextView = itemView.findViewById(R.id.content)
        private val delete: TextView = itemView.findViewById(R.id.btDelete)

        fun bind(comment: Comment, canDelete: Boolean, onDelete: () -> Unit) {
            name.text = comment.authorName
            timeAgo.text = DateUtils.getRelativeTimeSpanString(comment.utcCreationTime)
            content.text = comment.content
            delete.setVisibleIf(canDelete)
            addSmallBounce(delete)
            // Replaces the listener from the row's earlier binding, so a recycled row deletes only
            // the comment it shows now.
            delete.setOnClickListener { onDelete() }
        }
    }

    class NoCommentsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
