/*
 * Immutable value holding the decoded fields of an evaluation initialization response.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

/**
 * No property has a default, so kotlinx.serialization fails decoding when any field is missing.
 */
@Serializable
data class EvaluationInitResult(
    val moduleAccess: String,
    val moduleConfigError: List<String>,
    val moduleDisplayName: String,
    val moduleLogo: String,
    val moduleSubmodules: EvaluationModuleSubmodules,
    val moduleVersion: String
)
