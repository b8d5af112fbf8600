package com.braberen.projektxd.components

import android.content.Context

/**
 * A size in dp as pixels on the given context's screen.
 */
fun Int.toDp(context: Context): Int = (this * context.resources.displayMetrics.density).toInt()
