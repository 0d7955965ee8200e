/*
 * Defines the sealed base type for stories and two text markers used within story content.
 */
package com.brarora.androidapp.fooddiary.domain.model

import com.brarora.mvpkit.core.domain.model.NamedItem

const val STORY_CONTENT_SEPARATOR = "<c>"
const val STORY_CONTENT_LINE_BREAK = "<br>"

sealed class Story(uuid: String, name: String) : NamedItem(uuid, name)
