/*
 * Serializable user entry with name and unid; when the ProjectRoles key is absent, decoding uses
 * the default empty list.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

@Serializable
data class EvaluationUserIndexResultEntry(
    val name: String,
    val unid: String,
    val ProjectRoles: List<EvaluationUserIndexProjectRoles> = emptyList()
)
