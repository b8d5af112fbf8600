package com.braberen.projektxd.components

/**
 * An empty id marks the hint entry, which the adapters draw in the hint colour.
 */
data class SpinnerItem(
    val name: String,
    val id: String, // used for hint and logic
    val color: Int
)
