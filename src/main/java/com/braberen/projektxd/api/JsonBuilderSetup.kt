/*
 * Sets up JSON parsing to accept lenient syntax and ignore unknown keys.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.json.JsonBuilder

internal val JsonBuilderSetup: JsonBuilder.() -> Unit = {
    this.isLenient = true
    this.ignoreUnknownKeys = true
}
