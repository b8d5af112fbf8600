/*
 * Lists two project collection kinds, each paired with a lowercase context string.
 */
package com.braberen.projektxd.api

enum class ProjectCollectionType(val context: String) {
    ACTION("action"),
    TICKET("ticket");
}
