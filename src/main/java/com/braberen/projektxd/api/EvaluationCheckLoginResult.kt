/*
 * Serializable reply in which success must be present, while data decodes as null when absent.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

@Serializable
data class EvaluationCheckLoginResult(
    val data: EvaluationCheckLoginData? = null,
    val success: Boolean
)
