/*
 * Serializable reply in which success is required, missing data decodes as null and missing errors
 * decodes as an empty list.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

@Serializable
data class EvaluationGetEnv (
    val success: Boolean,
    val data: EvaluationGetEnvResult? = null,
    val errors: List<String> = emptyList()
)
