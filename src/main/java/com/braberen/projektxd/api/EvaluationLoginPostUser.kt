/*
 * Serializable login name and password pair, nested inside EvaluationLoginPost as its user.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

@Serializable
data class EvaluationLoginPostUser(
    val loginName: String,
    val loginPassword: String
)
