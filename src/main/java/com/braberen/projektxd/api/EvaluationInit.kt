/*
 * Holds a success flag, an optional result and error messages.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

/**
 * Missing fields decode as null data and no errors.
 */
@Serializable
data class EvaluationInit(
    val success: Boolean,
    val data: EvaluationInitResult? = null,
    val errors: List<String> = emptyList()
)
