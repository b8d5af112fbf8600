/*
 * Serializable log entry: date is required, and msg defaults to null when absent.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

@Serializable
data class EvaluationSendLog(
    val date: String,
    val msg: String? = null
)
