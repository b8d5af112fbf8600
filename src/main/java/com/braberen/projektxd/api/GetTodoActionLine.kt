/*
 * Appends a newline to a string, so "x" becomes "x" followed by a line break.
 */
package com.braberen.projektxd.api

internal val GetTodoActionLine = { it: String -> "$it\n" }
