/*
 * A single shared Story instance whose uuid and name are both empty.
 */
package com.brarora.androidapp.fooddiary.domain.model

object UnpublishedStory : Story("", "")
