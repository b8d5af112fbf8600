/*
 * Serializable value holding one project role's context, name and unid, decoded as nested entries
 * of a user result.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

@Serializable
data class EvaluationUserIndexProjectRoles(
    val context: String,
    val name: String,
    val unid: String
)
