/*
 * Serializable record of ids, a display name and two reached flags; url and urlLocal default to
 * null when missing from the input.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

@Serializable
data class EvaluationCheckLoginData (
    val displayName: String,
    val hardKillReached: Boolean,
    val id: String,
    val softKillReached: Boolean,
    val unid: String,
    val url: String? = null,
    val urlLocal: String? = null
)
