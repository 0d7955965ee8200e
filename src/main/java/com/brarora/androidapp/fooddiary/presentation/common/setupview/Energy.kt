/*
 * Declares the Energy singleton, a TrackedMetric tagged "Energy" with no string resource.
 */
package com.brarora.androidapp.fooddiary.presentation.common.setupview

object Energy : TrackedMetric("Energy")
