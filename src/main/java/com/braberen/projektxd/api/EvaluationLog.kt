/*
 * Serializable log entry where only unid is required; other fields default to null when absent
 * from input.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

@Serializable
data class EvaluationLog(
    val created: String? = null,
    val edited: String? = null,
    val msg: String? = null,
    val unid: String,
    val Creator: EvaluationUser? = null,
    val Editor: EvaluationUser? = null
)
