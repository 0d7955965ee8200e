package com.brarora.mvpkit.social.presentation

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.brarora.mvpkit.R

/**
 * A comment box with a post button. A post shows a spinner and locks the box until
 * setFinishedLoading is called.
 */
class CommentBarView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var postListener: (String) -> Unit = {}

    private val etComment: EditText
    private val btSend: View
    private val pbLoading: View

    init {
        inflate(context, R.layout.view_comment_bar, this)
        etComment = findViewById(R.id.etComment)
        btSend = findViewById(R.id.btSend)
        pbLoading = findViewById(R.id.pbLoading)

        btSend.setOnClickListener {
            val text = etComment.text.toString().trim()
            if (text.isEmpty()) return@setOnClickListener
            setLoading(true)
            postListener(text)
        }
    }

    fun setPostListener(listener: (String) -> Unit) {
        postListener = listener
    }

    /**
     * Clears the box and makes it ready for the next comment.
     */
    fun setFinishedLoading() {
        etComment.text.clear()
        setLoading(false)
    }

    private fun setLoading(isLoading: Boolean) {
        etComment.isEnabled = !isLoading
        btSend.visibility = if (isLoading) View.GONE else View.VISIBLE
        pbLoading.visibility = if (isLoading) View.VISIBLE else View.GONE
    }
}
