/*
 * Kotlinx-serializable pair of required, non-null strings: the logged-in user's name and unid.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

@Serializable
data class EvaluationGetEnvLoggedInUser(
    val name: String,
    val unid: String
)
