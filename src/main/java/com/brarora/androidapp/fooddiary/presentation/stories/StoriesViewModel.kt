/*
 * Supplies the stories screen with its list. Each repository emission is narrowed to
 * PublishedStory items and reversed, so [A, x, B], where x is not a PublishedStory, becomes [B,
 * A]. The result is then wrapped by RxUtils.defaultSchedulers.
 */
package com.brarora.androidapp.fooddiary.presentation.stories

import androidx.lifecycle.ViewModel
import com.brarora.androidapp.fooddiary.data.repository.DefaultStoryRepository
import com.brarora.androidapp.fooddiary.domain.model.PublishedStory
import com.brarora.androidapp.fooddiary.domain.repository.StoryRepository
import com.brarora.androidapp.fooddiary.util.RxUtils
import io.reactivex.Observable

class StoriesViewModel(
    private val storyRepository: StoryRepository = DefaultStoryRepository(),
) : ViewModel() {

    fun getStories(): Observable<List<PublishedStory>> = RxUtils.defaultSchedulers(
        storyRepository.getAll()
            .map { it.filterIsInstance<PublishedStory>().reversed() },
    )
}
