/*
 * Appends a space and a hyphen to a string, so "A" becomes "A -".
 */
package com.braberen.projektxd.api

internal val UpdateTicketSuffix = { it: String -> "$it -" }
