package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

/**
 * Keys match property names exactly, so capitalized fields such as Delegated expect capitalized
 * keys.
 */
@Serializable
data class EvaluationTodoTicketEntry(
    val description: String? = null,
    val end: String? = null,
    val name: String,
    val priority: String? = null,
    val `private`: Boolean = false,
    val progressGroup: String? = null,
    val reminder: String? = null,
    val unid: String,

    val Delegated: EvaluationUser? = null,
    val Logs: List<EvaluationLog> = emptyList(),
    val Owner: EvaluationUser? = null,
    val Project: EvaluationProject? = null
)
