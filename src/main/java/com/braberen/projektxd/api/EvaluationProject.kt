package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

/**
 * This represents an evaluation project.
 *
 * @property buffer the buffer
 * @property collectionType type of collection
 * @property description the description of the evaluation project
 * @property name the name of the project
 * @property priority priority of the project
 * @property unid universal id of the project
 */
@Serializable
data class EvaluationProject(
    val buffer: Int? = null,
    val collectionType: String,
    val description: String? = null,
    val name: String,
    val priority: String? = null,
    val unid: String
)
