/*
 * Groups entry lists under four keys for kotlinx.serialization encoding and decoding.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

/**
 * Each list defaults to empty, so input missing a key still decodes.
 */
@Serializable
data class EvaluationTodoActionResult(
    val finished: List<EvaluationTodoActionEntry> = emptyList(),
    val inProgress: List<EvaluationTodoActionEntry> = emptyList(),
    val pending: List<EvaluationTodoActionEntry> = emptyList(),
    val reminder: List<EvaluationTodoActionEntry> = emptyList()
)
