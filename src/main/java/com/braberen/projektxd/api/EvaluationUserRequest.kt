/*
 * Serializable request body that nests a project role object and extends EvaluationEmpty.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

@Serializable
data class EvaluationUserRequest (
    val projectRole: EvaluationUserProjectRoleRequest
) : EvaluationEmpty()
