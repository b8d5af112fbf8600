/*
 * Serializable value holding an id, a username and a password, all three required strings.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

@Serializable
data class EvaluationCheckLogin(
    val id: String,
    val username: String,
    val password: String
)
