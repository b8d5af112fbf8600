/*
 * Serializable record pairing parent evaluation fields with one nested EvaluationProject, whose
 * serialized key is the capitalized Project.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

@Serializable
data class EvaluationProjectParent(
    val description: String?,
    val end: String?,
    val level: Int,
    val name: String,
    val reminder: String?,
    val unid: String,
    val Project: EvaluationProject
)
