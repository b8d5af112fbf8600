/*
 * Serializable ticket-update result: success is required, while the entry and errors may be
 * absent.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

@Serializable
data class EvaluationTicketUpdateResult(
    val data: EvaluationTodoTicketEntry? = null,
    val success: Boolean,
    val errors: List<String> = emptyList()
)
