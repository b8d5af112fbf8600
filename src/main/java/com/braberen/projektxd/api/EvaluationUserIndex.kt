/*
 * Serializable user-index response; success is required, while missing data or errors decode as
 * empty lists.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

@Serializable
data class EvaluationUserIndex (
    val success: Boolean,
    val data: List<EvaluationUserIndexResultEntry> = emptyList(),
    val errors: List<String> = emptyList()
){
}
