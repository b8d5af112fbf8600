/*
 * Serializable wrapper around one app field, whose EvaluationApp type must itself be serializable.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

@Serializable
data class EvaluationModuleSubmodules(val app: EvaluationApp)
