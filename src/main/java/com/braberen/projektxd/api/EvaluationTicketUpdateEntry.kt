/*
 * Holds one ticket update as a kotlinx-serializable record; only name, private, progress and unid
 * have no default.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

/**
 * Decoding fails if a field without a default is missing; absent nullable fields become null.
 */
@Serializable
data class EvaluationTicketUpdateEntry(
    val delegated: String? = null,
    val description: String? = null,
    val end: String? = null,
    val name: String,
    val priority: String? = null,
    val `private`: Boolean,
    val progress: Boolean,
    val progressGroup: String? = null,
    val project: String? = null,
    val reminder: String? = null,
    val unid: String
)
