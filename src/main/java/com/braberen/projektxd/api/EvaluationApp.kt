/*
 * Serializable login credentials and init, login, logout and base URLs for an evaluation app.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails unless all six fields are present.
 */
@Serializable
data class EvaluationApp(
    val initUrl: String,
    val loginPassword: String,
    val loginUrl: String,
    val loginUsername: String,
    val logoutUrl: String,
    val url: String,
)
