/*
 * Request body pairing one ticket with its send logs, which default to an empty list.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

/**
 * Serial names follow the property names, so the log list is keyed "Logs".
 */
@Serializable
data class EvaluationTicketCreate(
    val ticket: EvaluationTicketCreateEntry,
    val Logs: List<EvaluationSendLog> = emptyList(),
)
