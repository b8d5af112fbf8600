/*
 * Serializable user record; decoding fails unless both name and unid are present.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

@Serializable
data class EvaluationUser(
    val name: String,
    val unid: String
) {
}
