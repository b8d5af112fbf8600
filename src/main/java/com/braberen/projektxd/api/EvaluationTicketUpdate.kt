/*
 * Pairs one required ticket update entry with a Logs list that defaults to empty when absent.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

@Serializable
data class EvaluationTicketUpdate(
    val ticket: EvaluationTicketUpdateEntry,
    val Logs: List<EvaluationSendLog> = emptyList()
)
