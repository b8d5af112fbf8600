/*
 * Holds one update to an evaluation action, which kotlinx.serialization encodes and decodes.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

/**
 * Only name, progress and unid must be present when decoding; each other field defaults to null.
 */
@Serializable
data class EvaluationActionUpdateEntry(
    val delegated: String? = null,
    val description: String? = null,
    val end: String? = null,
    val name: String,
    val progress: Boolean,
    val progressGroup: String? = null,
    val reminder: String? = null,
    val unid: String,
)
