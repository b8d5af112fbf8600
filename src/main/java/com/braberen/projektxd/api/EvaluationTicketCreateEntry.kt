/*
 * Holds the request body for creating an evaluation ticket: name, private and progress must be
 * given, and every other field defaults to null.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

/**
 * With the default Json settings, fields left at their null default are left out of the encoded
 * output.
 */
@Serializable
data class EvaluationTicketCreateEntry(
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
)
