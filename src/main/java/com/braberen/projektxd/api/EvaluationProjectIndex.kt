package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

/**
 * This represents an index of evaluation projects.
 *
 * @property success indicates whether the request was successful or not
 * @property data the data of the successful request
 * @property errors the errors of the unsuccessful request
 */
@Serializable
data class EvaluationProjectIndex(
    val success: Boolean,
    val data: List<EvaluationProject> = emptyList(),
    val errors: List<String> = emptyList()
)
