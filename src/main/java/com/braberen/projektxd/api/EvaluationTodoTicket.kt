/*
 * Wraps an optional evaluation ticket result with a success flag and error messages.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

/**
 * Defaults let serialized input omit data and errors.
 */
@Serializable
data class EvaluationTodoTicket (
    val success: Boolean,
    val data: EvaluationTicketResult? = null,
    val errors: List<String> = emptyList(),
)
