/*
 * Serializable response with one required success flag; decoding fails if the flag is missing.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

@Serializable
data class EvaluationLogin(
    val success: Boolean
)
