/*
 * Lists published stories in a vertical RecyclerView, filters them from the search bar, and opens
 * a tapped story, sending premium ones through the paywall first. attachObservers subscribes to
 * the view model's story stream, shows the loading view until a list arrives, and hands the
 * subscription to disposeOnPause. The companion's highlightedStoryUuid is shared state that any
 * code can set, so that the next list delivered opens that story once.
 */
package com.brarora.androidapp.fooddiary.presentation.stories

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.PublishedStory
import com.brarora.androidapp.fooddiary.presentation.common.LoadingView
import com.brarora.androidapp.fooddiary.presentation.common.NoDataView
import com.brarora.androidapp.fooddiary.presentation.common.SearchBarView
import com.brarora.androidapp.fooddiary.presentation.stories.details.StoryDetailsActivity
import com.brarora.androidapp.fooddiary.util.PayWallUtils
import com.brarora.androidapp.fooddiary.util.remoteconfig.RemoteConfigManager
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.brarora.mvpkit.core.presentation.base.BaseFragment
import com.brarora.mvpkit.core.util.tools.debounce

class StoriesFragment : BaseFragment(R.layout.fragment_stories) {

    companion object {
        /**
         * Read and then cleared on each list emission, whether or not it matched. For example, a
         * uuid missing from the list opens nothing and is still dropped.
         */
        var highlightedStoryUuid: String? = null
    }

    private lateinit var viewModel: StoriesViewModel
    private lateinit var storyAdapter: StoryAdapter

    override fun setup() {
        viewModel = ViewModelProvider(this)[StoriesViewModel::class.java]
        storyAdapter = StoryAdapter(requireContext(), ::openStory)
    }

    override fun setupViews() {
        with(requireView().findViewById<RecyclerView>(R.id.rvStories)) {
            layoutManager = LinearLayoutManager(
                requireContext(),
                LinearLayoutManager.VERTICAL,
                false,
            )
            adapter = storyAdapter
        }
    }

    override fun attachListeners() {
        requireView().findViewById<SearchBarView>(R.id.searchBar).setTextChangeListener {
            // Only filter once the query has at least three characters
            if (it.length < 3) {
                storyAdapter.clearFilter()
            } else {
                storyAdapter.filter(it)
            }

            // This runs after either branch, so shortening the query below three characters hides
            // the no-data view again whenever any story is displayed.
            requireView().findViewById<NoDataView>(R.id.noData).setVisibleIf(storyAdapter.getDisplayedStoryCount() == 0)
        }
    }

    override fun attachObservers() {
        viewModel.getStories()
            .doOnSubscribe {
                requireView().findViewById<LoadingView>(R.id.loading).visibility = View.VISIBLE
            }
            .subscribe {
                storyAdapter.setData(it)
                highlightedStoryUuid?.let { uuid ->
                    it.firstOrNull { story ->
                        story.uuid == uuid
                    }?.let { story ->
                        RemoteConfigManager.ABTest("aggressivePremiumStories") {
                            if (it) {
                                openStory(story)
                            } else if (!it && (!story.isPremium || (story.isPremium && PayWallUtils.isPro()))) {
                                openStory(story)
                            }
                        }
                    }
                }
                highlightedStoryUuid = null
                requireView().findViewById<LoadingView>(R.id.loading).visibility = View.GONE
            }
            .also(::disposeOnPause)
    }

    private fun openStory(story: PublishedStory) {
        debounce {
            if (story.isPremium) {
                // Only premium stories go through payWall with the "premiumStory" key, and the
                // details screen is started from its callback.
                PayWallUtils.payWall("premiumStory") {
                    startActivity(StoryDetailsActivity.newInstance(story))
                }
            } else {
                startActivity(StoryDetailsActivity.newInstance(story))
            }
        }
    }
}
