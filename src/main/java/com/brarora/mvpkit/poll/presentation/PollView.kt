/*
 * A LinearLayout that loads a poll by id through ViewModel, shows its name, and adds one button
 * per option. Before the user has voted, the buttons are clickable. Once the user has voted, every
 * button shows its percentage bar instead. A vote is applied to the in-memory poll first. It is
 * undone if the call fails, and the buttons are rebuilt if it succeeds. Load and vote
 * subscriptions share one CompositeDisposable, which is cleared on detach.
 */
package com.brarora.mvpkit.poll.presentation

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.brarora.mvpkit.R
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import com.brarora.mvpkit.core.util.tools.addSmallBounce
import com.brarora.mvpkit.core.util.tools.debounce
import com.brarora.mvpkit.core.util.tools.setVisibleIf
import com.brarora.mvpkit.poll.domain.Poll
import com.brarora.mvpkit.poll.domain.PollOption
import com.github.florent37.viewanimator.ViewAnimator

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.view_poll.view.*
import kotlinx.android.synthetic.main.view_poll_button.view.*

class PollView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    //region Attributes
    private val viewModel = ViewModel()
    // clear() rather than dispose() is used on this container, so it keeps accepting new
    // subscriptions after a later setup or reattach.
    private val disposable = CompositeDisposable()
    //endregion

    //region Con
    init {
        inflate(context, R.layout.view_poll, this)
    }
    //endregion

    //region Functions
    fun setup(pollId: String, userUuid: String) {
        // Dropping earlier subscriptions first keeps a slow result for a previous poll id from
        // overwriting this one.
        disposable.clear()
        disposable.add(viewModel.getPoll(pollId).subscribe({
            setup(it, userUuid)
        }, {}))
    }

    //region Detached
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        disposable.clear()
    }
    //endregion

    //region Setup
    private fun setup(poll: Poll, userUuid: String) {
        pollRoot.visibility = View.VISIBLE
        pollName.text = poll.name
        pollName.visibility = View.VISIBLE

        rebuildPollOptions(poll, userUuid)
    }

    private fun rebuildPollOptions(poll: Poll, userUuid: String) {
        // Without this, each rebuild after a vote would append a second set of buttons.
        polls.removeAllViews()

        // This single flag drives every button: once it is true, all of them show results and none
        // gets a click listener, and the hint hides.
        val hasUserVoted = poll.hasUserVoted(userUuid)
        hint.setVisibleIf(!hasUserVoted)

        // Options live in a HashSet with no fixed order, so sorting keeps the button order stable
        // across rebuilds.
        poll.options.sortedBy { it.uuid }.forEach { pollOption ->
            PollButtonView(polls.context).apply {
                setup(poll, pollOption, pollOption.hasUserVoted(userUuid), hasUserVoted)
                this.onClick = { debounce { handleOptionClick(poll, it, userUuid) } }
            }.let { polls.addView(it) }
        }
    }
    //endregion

    //region User actions
    private fun handleOptionClick(poll: Poll, option: PollOption, userUuid: String) {
        // Buttons built before the vote keep their listeners until the rebuild, so this check
        // stops a second vote.
        if (poll.hasUserVoted(userUuid)) return
        // Mutating the shared option means the rebuild on success already counts this vote without
        // reloading the poll.
        option.votes.add(userUuid)
        disposable.add(viewModel.voteOption(poll, option, userUuid).subscribe({
            rebuildPollOptions(poll, userUuid)
        }, {
            // On failure the optimistic vote is removed again, and the buttons are left as they
            // were.
            option.votes.remove(userUuid)
        }))
    }
    //endregion
    //endregion

    //region PollButtonView
    private class PollButtonView(context: Context) : LinearLayout(context) {

        //region Attributes
        var onClick: ((pollOption: PollOption) -> Unit)? = null

        private lateinit var poll: Poll
        private lateinit var option: PollOption
        private var areResultsDisplayed = false
        //endregion

        //region Con
        init {
            LinearLayout.inflate(context, R.layout.view_poll_button, this)
        }
        //endregion

        //region Functions
        //region Setup
        fun setup(poll: Poll, pollOption: PollOption, isOptionVoted: Boolean, areResultsDisplayed: Boolean) {
            // Both fields must be assigned before setResultVisible runs, because it reads them
            // through getPercentageFor. Moving them later would throw on an uninitialized
            // lateinit.
            this.option = pollOption
            this.poll = poll

            optionText.text = pollOption.name
            setOptionSelected(isOptionVoted)
            setResultVisible(areResultsDisplayed)

            if (!areResultsDisplayed) {
                addSmallBounce(root)
                root.setOnClickListener {
                    onClick?.invoke(pollOption)
                }
            }
        }

        private fun setOptionSelected(isSelected: Boolean) {
            optionSelected.setVisibleIf(isSelected, View.INVISIBLE)
            ViewAnimator.animate(optionSelected).alpha(0f, 1f).duration(300).start()
        }

        private fun setResultVisible(isVisible: Boolean) {
            areResultsDisplayed = isVisible

            optionText.setTextColor(BaseApplication.getColor(if (isVisible) R.color.text_dark else R.color.text))
            progress.setVisibleIf(isVisible)
            optionPercentage.setVisibleIf(isVisible, View.INVISIBLE)
            // The fraction is truncated, not rounded: 0.666 * 100 = 66.6 becomes 66 %.
            optionPercentage.text = "${(poll.getPercentageFor(option) * 100).toInt()} %"

            // The bar scales horizontally from 0 up to the option's fraction, so an option holding
            // half the votes ends at half width.
            ViewAnimator.animate(progress).scaleX(0f, poll.getPercentageFor(option)).duration(300).start()
            ViewAnimator.animate(optionPercentage).alpha(0f, 1f).duration(300).start()
        }
        //endregion
        //endregion
    }
    //endregion

}
