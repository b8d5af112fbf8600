package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

/**
 * Absent data decodes as null and absent errors as empty.
 */
@Serializable
data class EvaluationTodoAction(
    val success: Boolean,
    val data: EvaluationTodoActionResult? = null,
    val errors: List<String> = emptyList()
)
