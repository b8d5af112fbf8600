/*
 * Serializable payload holding one action entry and its logs, empty by default.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

@Serializable
data class EvaluationActionUpdate (

    val action: EvaluationActionUpdateEntry,
    val Logs: List<EvaluationSendLog> = listOf()
)
