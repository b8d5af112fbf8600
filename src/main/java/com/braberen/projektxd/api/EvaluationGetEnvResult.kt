/*
 * Kotlinx-serializable wrapper nesting one EvaluationGetEnvLoggedInUser under loggedInUser, which
 * must be present when decoding.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

@Serializable
data class EvaluationGetEnvResult(
    val loggedInUser: EvaluationGetEnvLoggedInUser
)
