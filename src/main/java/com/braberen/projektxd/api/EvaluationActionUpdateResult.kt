/*
 * Serializable result of updating an evaluation action, carrying a success flag, the updated entry
 * when present, and any error messages.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

/**
 * Only success is required when decoding; a missing data field becomes null and a missing errors
 * field becomes an empty list.
 */
@Serializable
data class EvaluationActionUpdateResult(
    val data: EvaluationTodoActionEntry? = null,
    val success: Boolean,
    val errors: List<String> = emptyList(),
)
