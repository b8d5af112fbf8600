/*
 * Serializable login body that nests the credentials under a single user property.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

@Serializable
data class EvaluationLoginPost(
    val user: EvaluationLoginPostUser
)
