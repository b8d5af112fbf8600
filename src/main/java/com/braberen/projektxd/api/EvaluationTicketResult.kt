/*
 * Holds evaluation ticket entries in four serializable lists, one per state.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

/**
 * Each list defaults to empty, so a missing key decodes as no entries.
 */
@Serializable
data class EvaluationTicketResult(
    val finished: List<EvaluationTodoTicketEntry> = emptyList(),
    val inProgress: List<EvaluationTodoTicketEntry> = emptyList(),
    val pending: List<EvaluationTodoTicketEntry> = emptyList(),
    val reminder: List<EvaluationTodoTicketEntry> = emptyList()
)
