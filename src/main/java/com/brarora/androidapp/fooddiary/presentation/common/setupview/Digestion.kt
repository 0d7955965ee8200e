/*
 * Declares the Digestion singleton, a TrackedMetric tagged "Digestion" with no string resource.
 */
package com.brarora.androidapp.fooddiary.presentation.common.setupview

object Digestion : TrackedMetric("Digestion")
