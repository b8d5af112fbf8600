/*
 * Makes the client's JSON feature use the kotlinx serializer with the lenient settings that ignore
 * unknown keys, as built in this package.
 */
package com.braberen.projektxd.api

import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.json.serializer.KotlinxSerializer
import kotlinx.serialization.json.Json

internal val JsonFeatureSetup: JsonFeature.Config.() -> Unit = {
    this.serializer = KotlinxSerializer(json = Json(builderAction = JsonBuilderSetup))
}
