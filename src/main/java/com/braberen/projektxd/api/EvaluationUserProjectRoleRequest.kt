/*
 * Serializable request body holding one project role context string.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

@Serializable
data class EvaluationUserProjectRoleRequest (
    val context: String
)
