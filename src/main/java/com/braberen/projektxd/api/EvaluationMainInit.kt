/*
 * Serializable envelope pairing a success flag with an EvaluationMainInitResult payload; neither
 * field is nullable.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

@Serializable
data class EvaluationMainInit(val success: Boolean, val data: EvaluationMainInitResult)
