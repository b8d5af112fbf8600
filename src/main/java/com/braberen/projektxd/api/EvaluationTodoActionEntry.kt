package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

/**
 * Only level, name and unid have no defaults, so decoding fails without them.
 */
@Serializable
data class EvaluationTodoActionEntry(
    val description: String? = null,
    val end: String? = null,
    val level: Int,
    val name: String,
    val progressGroup: String? = null,
    val reminder: String? = null,
    val unid: String,
    val Delegated: EvaluationUser? = null,
    val Logs: List<EvaluationLog> = emptyList(),
    val Parent: EvaluationProjectParent? = null,
    val Project: EvaluationProject? = null,
    val ProjectRoleUser: EvaluationUser? = null
)
