/*
 * Serializable payload holding a login flag and a mobile version string, both required.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

@Serializable
data class EvaluationMainInitResult(val isLoggedIn: Boolean, val mobileVersion: String)
