/*
 * Serializable logout result whose only property reports whether the logout succeeded.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

@Serializable
data class EvaluationLogout (
    val success : Boolean
)
